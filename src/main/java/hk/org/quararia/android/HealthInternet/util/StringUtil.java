package hk.org.quararia.android.HealthInternet.util;

import android.text.TextUtils;
import android.util.Patterns;

public class StringUtil {
	/**
	 * False for an empty or null text, and for a Facebook user id, which is digits only.
	 */
	public static boolean isEmailAddress(String text) {
		return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
