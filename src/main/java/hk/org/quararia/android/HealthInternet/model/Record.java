/*
 * Represents one day of a deal: the owner's email, the day's normalized time, the owning deal's id
 * and whether the day's goal was met. It is persisted through ORMLite and passed between
 * components as a Parcelable. Every entry point that sets the time runs it through
 * DateUtil.FORMAT2 and then FORMAT1, so stored values match RecordDao.getRecord's equality query.
 */
package hk.org.quararia.android.HealthInternet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import hk.org.quararia.android.HealthInternet.util.DateUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class Record implements Parcelable, Serializable {
	private static final long serialVersionUID = 3589832296254406238L;
	private static final String TAG = Record.class.getSimpleName();
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(canBeNull = false)
    private String email;
    @DatabaseField(columnName = "time", canBeNull = false, dataType = DataType.DATE)
    private Date time;
    @DatabaseField(canBeNull = false)
    private int deal;
    @DatabaseField
    private boolean got = false;

    public Record() {

    }

    /**
     * A null time makes the format call throw. The exception is swallowed, and the fallback below
     * then uses the current date, normalized the same way.
     */
    public Record(String email, Date time, int deal, boolean got) {
        this.email = email;
        try {
            this.time = DateUtil.FORMAT1.parse(DateUtil.FORMAT2.format(time));
        } catch (Exception e) {
        }
        // fall back to today when no time is given
        if (time == null)
            try {
                this.time = DateUtil.FORMAT1.parse(DateUtil.FORMAT2.format(new Date()));
            } catch (ParseException e) {
            }
        this.deal = deal;
        this.got = got;
    }

    public Record(Parcel in) {
        readFromParcel(in);
    }

    public boolean isGot() {
        return got;
    }

    public void setGot(boolean got) {
        this.got = got;
    }

    public int getDeal() {
        return deal;
    }

    public void setDeal(int deal) {
        this.deal = deal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getTime() {
        return time;
    }

    /**
     * A null time is ignored and the previous value is kept. A parse failure is logged and also
     * leaves the old time in place.
     */
    public void setTime(Date time) {
        if (time != null)
            try {
                this.time = DateUtil.FORMAT1.parse(DateUtil.FORMAT2.format(time));
            } catch (ParseException e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
    }

    @Override
    public int describeContents() {
        return 628620894;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel, and the time must be non-null.
        dest.writeInt(id);
        dest.writeString(email);
        dest.writeLong(time.getTime());
        dest.writeInt(got ? 1 : 0);
        dest.writeInt(deal);
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        email = in.readString();
        time = new Date(in.readLong());
        // Only exactly 1 restores true, matching the 1/0 written by writeToParcel.
        got = 1 == in.readInt();
        deal = in.readInt();
    }

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        public Record[] newArray(int size) {
            return new Record[size];
        }
    };
}
