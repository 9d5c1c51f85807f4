package hk.org.quararia.android.HealthInternet.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;
import hk.org.quararia.android.HealthInternet.model.User;

import java.sql.SQLException;

/**
 * Static helpers for User rows. Failures are logged, never thrown.
 */
public class UserDao {
	private static final String TAG = UserDao.class.getSimpleName();

	protected static Dao<User, Integer> getDao() {
		return DatabaseHelper.getInstance().get(User.class);
	}

	public static void save(User data) {
		try {
			getDao().create(data);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * True when a user with this email is stored; false too when the query fails.
	 */
	public static boolean registerOrNo(String email) {
		try {
			QueryBuilder<User, Integer> builder = getDao().queryBuilder();
			builder.where().eq("email", new SelectArg(email));
			return builder.queryForFirst() != null;
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}
}
