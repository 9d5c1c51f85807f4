/*
 * Checks the saved countdown and raises the timer alert when it is due. It reads the seconds left
 * and the start point from the "userinfo" preferences. If the deadline has passed, or is less than
 * five minutes away, it replaces the app's notification with one that says the time is up or
 * nearly up. It then broadcasts an intent whose action is TimerActivity's class name and brings
 * MainActivity to the front. If the screen is off, it wakes it for a short time. Tapping the
 * notification opens the two-activity stack built by makeIntentStack.
 */
package hk.org.quararia.android.HealthInternet.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;

import hk.org.quararia.android.HealthInternet.R;
import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.activity.TimerActivity;
import hk.org.quararia.android.HealthInternet.util.SharePreferencesUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;

import java.util.Date;

public class TimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// -1 and null mean "no alarm". If the read throws, they keep these values and the method
		// does nothing.
		int timer = -1;
		Date lastTime = null;

		try {
			timer = SharePreferencesUtil.get(UserInfo.USER_INFO_FILE_NAME,
					UserInfo.getInstance().getTimeringLeft(), Integer.class,
					-1);
			long time = SharePreferencesUtil.get(UserInfo.USER_INFO_FILE_NAME,
					UserInfo.getInstance().getTimerPoint(), Long.class,
					Long.valueOf(0));

			// A stored start point of 0 is the cleared state (AlarmUtil.clearAlarm writes 0L), so
			// lastTime stays null and no alert is raised.
			if (0l < time) {
				lastTime = new Date(time);
			}

		} catch (SharePreferencesUtil.NotSupportTypeException e) {
		}

		if ((timer >= 0) && (lastTime != null)) {
			// The deadline is start + timer seconds. For example, a start of 10:00:00 with timer
			// 1800 gives 10:30:00, and isTimeUp is true from then on. The warning test below
			// subtracts 300 s, so its window opens at 10:25:00. A timer under 300 opens that
			// window straight away.
			boolean isTimeUp = (0 <= (System.currentTimeMillis() - (lastTime
					.getTime() + timer * 1000L)));
			// 已到时或剩余不足五分钟时提醒
			if (isTimeUp
					|| (0 <= (System.currentTimeMillis() - (lastTime.getTime() + (timer - 300) * 1000L)))) {
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// cancel and notify use the same id, so this receiver shows at most one timer
				// notification at a time.
				nm.cancel("hk.org.quararia.android.HealthInternet".hashCode());
				Notification.Builder mBuilder = new Notification.Builder(
						context);
				mBuilder.setSmallIcon(R.drawable.app_icon).setContentTitle(
						context.getString(R.string.app_name));
				mBuilder.setContentText(context
						.getString(isTimeUp ? R.string.timeup_tips
								: R.string.time_will_up_tip));
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.notification_icon));

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it
				// in place instead of adding another.
				mBuilder.setContentIntent(PendingIntent.getActivities(
						context, 0, makeIntentStack(context),
						PendingIntent.FLAG_UPDATE_CURRENT));
				mBuilder.setAutoCancel(true);
				Notification baseNotification;
				// Notification.Builder.build() exists only from API 16 (Jelly Bean), so older
				// platforms use getNotification().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					baseNotification = mBuilder.build();
				} else {
					baseNotification = mBuilder.getNotification();
				}
				// The flags are ORed into the built notification, so sound, vibration and lights
				// follow the system defaults.
				baseNotification.defaults |= Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_LIGHTS;
				nm.notify("hk.org.quararia.android.HealthInternet".hashCode(),
						baseNotification);
				// The action string is TimerActivity's fully qualified class name. Any receiver
				// registered for that action learns that the timer fired.
				context.sendBroadcast(new Intent(TimerActivity.class.getName()));
				Intent i = new Intent(context, MainActivity.class);
				// The extra key is "boolean" (the simple name of boolean.class) and its value is
				// true.
				i.putExtra(boolean.class.getSimpleName(), true);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				// With the screen off, the full wake lock with ACQUIRE_CAUSES_WAKEUP turns the
				// screen on, and the partial lock keeps the CPU running. Both are acquired with a
				// 10-second timeout, so they release themselves.
				if (!isScreenOn) {
					PowerManager.WakeLock wl = pm.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"MyLock");
					wl.acquire(10000);
					PowerManager.WakeLock wl_cpu = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
					wl_cpu.acquire(10000);
				}

			}
		}
	}

	/**
	 * 创建跳转意图
	 */
	private Intent[] makeIntentStack(Context context) {
		// MainActivity becomes the root of a fresh task and TimerActivity sits above it, so
		// pressing back from the timer lands on the home screen.
		Intent[] intent = new Intent[2];
		intent[0] = Intent.makeRestartActivityTask(new ComponentName(context,
				MainActivity.class));
		intent[0].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent[1] = new Intent(context, TimerActivity.class);
		return intent;
	}
}
