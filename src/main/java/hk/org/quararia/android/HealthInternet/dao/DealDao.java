package hk.org.quararia.android.HealthInternet.dao;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;
import hk.org.quararia.android.HealthInternet.model.Deal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for Deal rows. Failures are logged and reported as null or an empty list, never
 * thrown.
 */
public class DealDao {
	private static final String TAG = DealDao.class.getSimpleName();

	protected static Dao<Deal, Integer> getDao() {
		return DatabaseHelper.getInstance().get(Deal.class);
	}

	public static void save(Deal data) {
		if(TextUtils.isEmpty(data.getEmail()))
			return ;
		
		try {
			// check duplicate thing here.
			Deal deal = getDeal(data);
			
			// only fetch the previous latest of finish when the time is not finished.
			// if this deal is finished, and it is saved at next time, that means we start a new one.
			if (deal == null) {
				// do nothing
			} else if (deal.judgeFinishStatus() != 0) {
				// On going ones, all we need is to keep updating it.
				data.setId(deal.getId());
			}

			getDao().createOrUpdate(data);

			// Records are written after the deal row.
			RecordDao.save(data.getRecords());
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static Deal getDeal(Deal deal) {
		try {
			// A positive id wins; otherwise the match is on startDate plus email. Newest id first
			// when several match.
			QueryBuilder<Deal, Integer> builder = getDao().queryBuilder();
			if(deal.getId() > 0)
				builder.where().eq("id", deal.getId());
			else
				builder.where().eq("startDate", deal.getStartDate()).and()
						.eq("email", deal.getEmail());
			builder.orderBy("id", false);
			return builder.queryForFirst();
		} catch (final SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	public static Deal getLastDeal(String email) {
		Deal deal = null;
		if (TextUtils.isEmpty(email))
			return deal;

		try {
			QueryBuilder<Deal, Integer> builder = getDao().queryBuilder();
			// Newest deal for this email by id; null for an empty email or on failure.
			builder.orderBy("id", false);
			builder.where().eq("email", email);
			deal = builder.queryForFirst();
		} catch (final SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return deal;
	}

	public static List<Deal> getAllDeal(String email) {
		if(!TextUtils.isEmpty(email)){
			try {
				QueryBuilder<Deal, Integer> builder = getDao().queryBuilder();
				builder.where().eq("email", email);
				builder.orderBy("id", false);
				return builder.query();
			} catch (SQLException e) {
				Log.e(TAG, e.getLocalizedMessage(), e);
			}
		}
		
		// Never null: an empty email or a failed query yields an empty list.
		return new ArrayList<Deal>();
	}
}
