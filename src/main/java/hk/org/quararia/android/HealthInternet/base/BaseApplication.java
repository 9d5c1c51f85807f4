/*
 * Keeps a static reference to the running Application and initializes the database helper with the
 * application context when the process starts.
 */
package hk.org.quararia.android.HealthInternet.base;

import android.app.Application;
import android.content.Context;

import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;

public class BaseApplication extends Application {

	private static Application singlon = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before database initialization, so getInstance is already non-null while init
		// runs.
		singlon = this;
		DatabaseHelper.init(getApplicationContext());
	}

	/**
	 * may be return null
	 * 
	 * @return
	 */
	public static Context getInstance() {
		return singlon;
	}

}
