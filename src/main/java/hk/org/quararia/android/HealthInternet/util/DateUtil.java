package hk.org.quararia.android.HealthInternet.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * FORMAT2 writes a day with its time zeroed and FORMAT1 reads it back, so
 * FORMAT1.parse(FORMAT2.format(d)) is the start of d's day: the one value that a deal's day
 * records and a day's star meet on.
 */
public class DateUtil {
	public static final SimpleDateFormat FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	public static final SimpleDateFormat FORMAT2 = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
}
