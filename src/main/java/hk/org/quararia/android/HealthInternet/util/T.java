/*
 * Shows a string resource as a short toast in one call.
 */
package hk.org.quararia.android.HealthInternet.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts.
 */
public class T {
	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
