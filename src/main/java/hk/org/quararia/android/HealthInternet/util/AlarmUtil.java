/*
 * Reads, tests and clears the countdown alarm kept in the "userinfo" preferences under UserInfo's
 * per-user keys. getLastAlarm loads the stored values into an Alarm, and isTimering and isTimered
 * compare the seconds elapsed since the start point against its leftTime. clearAlarm writes -1, 0
 * and false, the values that getLastAlarm and TimerReceiver treat as "no alarm".
 */
package hk.org.quararia.android.HealthInternet.util;

import android.util.Log;

import java.util.Date;

public class AlarmUtil {
	private static final String TAG = AlarmUtil.class.getSimpleName();

	/**
	 * Snapshot of the stored values: leftTime in seconds, lastTime as the start point, and
	 * isDestory as the stored destroy flag.
	 */
	public static class Alarm {
		private int leftTime;
		private Date lastTime;
		private boolean isDestory;

		public boolean isDestory() {
			return isDestory;
		}

		public void setDestory(boolean isDestory) {
			this.isDestory = isDestory;
		}

		public int getLeftTime() {
			return leftTime;
		}

		public void setLeftTime(int leftTime) {
			this.leftTime = leftTime;
		}

		public Date getLastTime() {
			return lastTime;
		}

		public void setLastTime(Date lastTime) {
			this.lastTime = lastTime;
		}
	}

	public static boolean isTimering() {
		Alarm tmp = getLastAlarm();
		if (tmp != null) {
			// Whole seconds elapsed, truncated. For example, 600,500 ms gives 600.
			long diffSecond = (new Date().getTime() - tmp.lastTime.getTime()) / 1000;
			// Stays true up to and including the deadline second.
			if (diffSecond <= tmp.leftTime) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否有未完成的闹钟
	 */
	public static boolean isTimered() {
		Alarm tmp = getLastAlarm();
		boolean result = false;
		if (tmp != null) {
			long diffSecond = (new Date().getTime() - tmp.lastTime.getTime()) / 1000;
			// Allows 15 minutes of grace after the deadline. With leftTime 1800, the alarm counts
			// as unfinished until 2700 s after the start. After that, the stored values are wiped.
			if (diffSecond <= tmp.leftTime + 15 * 60) {
				result = true;
			} else {
				clearAlarm();
			}
		}
		return result;
	}

	/**
	 * 清除所有闹钟的信息
	 */
	public static void clearAlarm() {
		try {
			SharePreferencesUtil.put(UserInfo.USER_INFO_FILE_NAME, UserInfo
					.getInstance().getTimeringLeft(), -1);
			SharePreferencesUtil.put(UserInfo.USER_INFO_FILE_NAME, UserInfo
					.getInstance().getTimerPoint(), 0L);
			SharePreferencesUtil.put(UserInfo.USER_INFO_FILE_NAME, UserInfo
					.getInstance().getActDestorySign(), false);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 获取最后的闹钟的信息
	 */
	public static Alarm getLastAlarm() {
		Alarm result;
		try {
			result = new Alarm();
			result.leftTime = SharePreferencesUtil.get(UserInfo.USER_INFO_FILE_NAME, UserInfo
					.getInstance().getTimeringLeft(), Integer.class, -1);
			result.lastTime = new Date(SharePreferencesUtil.get(UserInfo.USER_INFO_FILE_NAME,
					UserInfo.getInstance().getTimerPoint(), Long.class, 0l));
			result.isDestory = SharePreferencesUtil.get(UserInfo.USER_INFO_FILE_NAME,
					UserInfo.getInstance().getActDestorySign(), Boolean.class,
					false);
			// A leftTime of 0 or less, including the cleared -1, returns null. Any exception
			// during the reads also returns null.
			if (result.leftTime > 0) {
				return result;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * 保存闹钟信息
	 */
	public static void saveAlarm(int leftTime, Date leftDate) {
		try {
			// The start point is written before the seconds left. A null leftDate throws before
			// either write, and the exception is only logged.
			SharePreferencesUtil.put(UserInfo.USER_INFO_FILE_NAME, UserInfo
					.getInstance().getTimerPoint(), leftDate.getTime());
			SharePreferencesUtil.put(UserInfo.USER_INFO_FILE_NAME, UserInfo
					.getInstance().getTimeringLeft(), leftTime);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
}
