/*
 * Stores and looks up the day-by-day Record rows of a deal through the ORMLite Dao supplied by
 * DatabaseHelper. The single-record save first looks for an existing row with the same deal id,
 * email and normalized time, and reuses its id so that createOrUpdate updates that row instead of
 * adding a second one. The list save is the one DealDao.save calls after writing the deal. Each
 * SQL failure is logged and swallowed, so callers get no exception, only null or an empty list.
 */
package hk.org.quararia.android.HealthInternet.dao;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.util.DateUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordDao {
    private static final String TAG = RecordDao.class.getSimpleName();

    protected static Dao<Record, Integer> getDao() {
        return DatabaseHelper.getInstance().get(Record.class);
    }

    public static void save(final Record record) {
        // A record without an email, a time or a positive deal id cannot be matched by getRecord,
        // so it is dropped without writing anything.
        if (record == null || TextUtils.isEmpty(record.getEmail()) || record.getTime() == null || record.getDeal() <= 0)
            return;

        Record tmpRecord = getRecord(record.getDeal(), record.getEmail(), record.getTime());
        // With no match the record keeps its own id, and createOrUpdate decides whether to insert
        // it or update it.
        if (tmpRecord != null)
            record.setId(tmpRecord.getId());

        try {
            getDao().createOrUpdate(record);
        } catch (SQLException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Only resets the got flag to false on every record of the deal; no row is deleted, and an
     * unsaved deal (id 0 or less) is ignored.
     */
    public static void clearDealRecord(Deal deal) {
        if (deal == null || deal.getId() <= 0)
            return;
        try {
            UpdateBuilder<Record, Integer> ub = getDao().updateBuilder();
            ub.where().eq("deal", deal.getId());
            ub.updateColumnValue("got", false);
            ub.update();
        } catch (SQLException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Unlike the single save, this writes each record as it stands with no duplicate lookup; an
     * SQLException stops the loop, so the records after it are not written.
     */
    protected static void save(List<Record> records) {
        if (records == null || records.isEmpty())
            return;

        try {
            Dao<Record, Integer> dao = getDao();
            for (Record tmp : records) {
                dao.createOrUpdate(tmp);

            }
        } catch (SQLException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    public static Record getRecord(final int deal, final String email, final Date time) {
        if (time == null || TextUtils.isEmpty(email) || (deal <= 0))
            return null;

        Record record = null;
        try {
            // Normalizes the time the same way Record does, formatting with FORMAT2 and parsing
            // with FORMAT1, so the equality on "time" matches the stored values.
            Date date = DateUtil.FORMAT1.parse(DateUtil.FORMAT2.format(time));

            QueryBuilder<Record, Integer> builder = getDao().queryBuilder();

            builder.where().eq("time", date).and().eq("email", email).and().eq("deal", deal);
            // Only the first match is returned if several rows share deal, email and time.
            record = builder.queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        } catch (ParseException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
        return record;
    }

    public static List<Record> getRecords(final Deal deal) {
        // Start date and email are required even though the query below filters only on the deal
        // id.
        if (deal == null || deal.getStartDate() == null || TextUtils.isEmpty(deal.getEmail()) || deal.getId() <= 0)
            return new ArrayList<Record>();

        try {
            QueryBuilder<Record, Integer> builder = getDao().queryBuilder();
            builder.where().eq("deal", deal.getId());
            return builder.query();
        } catch (SQLException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            return new ArrayList<Record>();
        }
    }
}
