package hk.org.quararia.android.HealthInternet.util;

import android.util.Log;

public class ResourcesUtil {
	private static final String TAG = ResourcesUtil.class.getSimpleName();

	/**
	 * The value of the static int field name of c, such as a drawable of R.drawable named in a
	 * string array; 0, with the failure logged, when c has no such field.
	 */
	public static int getResId(String name, Class<?> c) {
		try {
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		return 0;
	}
}
