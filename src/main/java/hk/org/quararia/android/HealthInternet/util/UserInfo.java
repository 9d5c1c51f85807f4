/*
 * Process-wide singleton that holds the logged-in email and saves it under "login_email" in the
 * "userinfo" file. The timer and destroy-flag keys are prefixed with the email while logged in, so
 * each user keeps separate alarm values and logged-out use falls back to the bare keys. isLogined
 * reloads the email from preferences whenever the field is empty.
 */
package hk.org.quararia.android.HealthInternet.util;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -2820947900751480501L;
	private static final String LOGIN_USER_KEY = "login_email";// 邮箱保存的key
	public static final String USER_INFO_FILE_NAME = "userinfo";// 保存的文件名
	private static final String TIMER_LEFT = "timer_left";// 闹钟剩余的时间(以秒为单位)
	private static final String TIMER_POINT = "timer_point";// 闹钟生成时的时间
	private static final String ACT_DESTORY_SIGN = "act_destory_sign";
	private static UserInfo currentUser = null;
	private String email = null;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	private UserInfo() {

	}

	public static UserInfo getInstance() {
		if (currentUser == null) {
			currentUser = new UserInfo();
		}
		return currentUser;
	}

	/**
	 * 获取闹钟的剩余时间在sharePreference的key
	 */
	public String getTimeringLeft() {
		return (isLogined() ? email : "") + TIMER_LEFT;
	}

	/**
	 * 获取闹钟启动的点在sharePreference的key
	 */
	public String getTimerPoint() {
		return (isLogined() ? email : "") + TIMER_POINT;
	}

	/**
	 * 获取Alarm相关的Activity销毁标识在sharePreference的key
	 */
	public String getActDestorySign() {
		return (isLogined() ? email : "") + ACT_DESTORY_SIGN;
	}

	public void login(String email) {
		// A null or empty email is ignored, and the current login stays unchanged.
		if (!TextUtils.isEmpty(email)) {
			this.email = email;
			try {
				SharePreferencesUtil.put(USER_INFO_FILE_NAME, LOGIN_USER_KEY,
						email);
			} catch (SharePreferencesUtil.NotSupportTypeException e) {
			}
		}
	}

	public boolean isFBlogin() {
		// An identifier that StringUtil does not accept as an email address is treated as a
		// Facebook login.
		return !StringUtil.isEmailAddress(email);
	}

	public void logout() {
		email = null;
		try {
			SharePreferencesUtil
					.put(USER_INFO_FILE_NAME, LOGIN_USER_KEY, "");
		} catch (SharePreferencesUtil.NotSupportTypeException e) {
		}
	}

	public boolean isLogined() {
		// As a side effect, this can fill the email field from storage, which changes the keys the
		// getters above return.
		if (TextUtils.isEmpty(email)) {
			try {
				email = SharePreferencesUtil.get(USER_INFO_FILE_NAME,
						LOGIN_USER_KEY, String.class, "");
			} catch (SharePreferencesUtil.NotSupportTypeException e) {
			}
		}
		return !TextUtils.isEmpty(email);
	}
}
