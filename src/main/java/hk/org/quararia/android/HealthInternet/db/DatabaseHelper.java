package hk.org.quararia.android.HealthInternet.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.model.User;

import java.sql.SQLException;

/**
 * The app's one database, holding the Deal, Record and User tables. Opened once by init; the
 * DAOs reach it through getInstance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "health_internet.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called by both the application and the splash; only the first call opens the helper.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	/**
	 * The DAO of a model; null, with the failure logged, if the model cannot be mapped.
	 */
	public <T> Dao<T, Integer> get(Class<T> clazz) {
		try {
			return getDao(clazz);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Deal.class);
			TableUtils.createTable(connectionSource, Record.class);
			TableUtils.createTable(connectionSource, User.class);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		// Version 1 is the only schema so far.
	}
}
