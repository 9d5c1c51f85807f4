/*
 * Holds one challenge as a database row and a Parcelable: the owner's email, a normalized start
 * date, a target count, an award and a received flag. Its Record days are loaded lazily from
 * RecordDao. If there are none, seven unsaved placeholder days are built from the start date.
 * judgeFinishStatus and getGaintCount count the got flags of those days. DealDao.save uses the
 * status to decide whether to update the last deal or start a new row.
 */
package hk.org.quararia.android.HealthInternet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import hk.org.quararia.android.HealthInternet.dao.RecordDao;
import hk.org.quararia.android.HealthInternet.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Deal implements Parcelable, Serializable {
	private static final long serialVersionUID = -4997202253820930325L;
	private static final String TAG = Deal.class.getSimpleName();
	
	@DatabaseField(columnName="id", generatedId = true)
	private int id;

	@DatabaseField(canBeNull = false, dataType=DataType.DATE)
	private Date startDate;

	@DatabaseField(canBeNull = false)
	private String award;

	@DatabaseField(canBeNull = false)
	private String email;

	@DatabaseField
	private int target;
	
	@DatabaseField
	private boolean received;
	
	/**
	 * -1 marks "not counted yet". After the first call to getGaintCount the count is cached and
	 * later changes to the records do not update it.
	 */
	private int gaintCount=-1;

	private List<Record> records = null;

	public Deal() {
	}

	public Deal(Parcel in) {
		readFromParcel(in);
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public int getId() {
		return id;
	}

	public List<Record> getRecords() {
		if (records == null)
			records = RecordDao.getRecords(this);

		// When the database has no days, placeholders for offsets 0 to 6 are created and carry the
		// current id. For example i = 3 gives startDate + 3 × 86,400,000 ms. They are only in
		// memory until DealDao.save passes them to RecordDao.save.
		if (records.isEmpty() && startDate != null) {
			for (int i = 0; i < 7; i++) {
				records.add(new Record(email, new Date(startDate.getTime()
						+ i * 24 * 3600 * 1000L), id, false));
			}
		}

		return records;
	}
	
	// 0: target reached, -1: target can no longer be reached, 1: still reachable
	public int judgeFinishStatus() {
		int status = 0;
		
		List<Record> records = getRecords();
		int got = getGaintCount();
		
		// Reaching the target ends the check with 0, whatever the dates are.
		if(got >= target) {
			return status;
		}
		
		int lost = 0;
		Date now = new Date();
		Record record;
		// Counts misses only on days whose full 24 hours have passed, and stops at the first day
		// that has not. Example: target 5, three past days with two misses gives lost 2 and 7 − 2
		// = 5, so the result is 1. With three misses, 4 < 5 gives −1.
		for(int i=0; i<records.size(); i++) {
			record = records.get(i);
			// stop at the first day that has not been over for a full day yet
			if(!now.after(record.getTime()) || now.getTime() - record.getTime().getTime() < 86400000L)
				break;
			lost += record.isGot()?0:1;
			got += record.isGot()?1:0;
		}
		
		if(target > 7-lost)
			status = -1;
		else
			status = 1;
		
		return status;
	}

	public int getGaintCount() {
		if(gaintCount<0)
		{
			gaintCount=0;
			List<Record> records = getRecords();
			for (Record tmp : records) {
				gaintCount+=tmp.isGot()?1:0;
			}
		}
		return gaintCount;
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		try {
			// Normalized like Record times, so RecordDao lookups on the derived days match. If the
			// value cannot be formatted, for example null, the exception is swallowed and the old
			// startDate stays.
			this.startDate = DateUtil.FORMAT1.parse(DateUtil.FORMAT2.format(startDate));
		} catch (Exception e) {
		}
	}

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(email);
		// Requires a non-null startDate.
		dest.writeLong(startDate.getTime());
		dest.writeString(award);
		dest.writeInt(target);
		dest.writeInt(received?1:0);
		// Loads the records, or builds the placeholders, so the records field is non-null before
		// the array is written.
		getRecords();
		Record[] arr = new Record[records.size()];
		records.toArray(arr);
		dest.writeParcelableArray(arr, flags);
	}

	private void readFromParcel(Parcel in) {
		// The read order must mirror writeToParcel field by field.
		id = in.readInt();
		email = in.readString();
		startDate = new Date(in.readLong());
		award = in.readString();
		target = in.readInt();
		received = in.readInt()>0;		
		
		records = new ArrayList<Record>();
		Parcelable[] recordsP = in.readParcelableArray(Record.class
				.getClassLoader());
		for (Parcelable tmp : recordsP) {
			records.add((Record) tmp);
		}
	}

	public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
		public Deal createFromParcel(Parcel in) {
			return new Deal(in);
		}

		public Deal[] newArray(int size) {
			return new Deal[size];
		}
	};
}
