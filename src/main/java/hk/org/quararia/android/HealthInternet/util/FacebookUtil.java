/*
 * Wraps the Facebook SDK Session to log in with the "email" read permission, add
 * "publish_actions", log out, and fetch the user's profile. getFacebookEmail stores the two
 * listeners in static fields and then opens or upgrades the active session with CALLBACK. CALLBACK
 * passes each state change to the session listener and, once the session is open, sends a /me
 * request. USER_CALLBACK forwards that request's result to the user listener. Because the
 * listeners are static, each new call replaces the previous caller's listeners. A context that is
 * not an Activity is cast to a support Fragment.
 */
package hk.org.quararia.android.HealthInternet.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import hk.org.quararia.android.HealthInternet.base.BaseApplication;

import java.util.Arrays;

public class FacebookUtil {

	private static final String TAG = FacebookUtil.class.getName();
	/**
	 * Read by CALLBACK on every state change. It is public, so an assignment from anywhere
	 * redirects all later session events.
	 */
	public static OnSessionChangeListener sessionChangeListener = null;
	private static UserCallbackListener userCallbackListener = null;
	public static final String EMAIL_PERMISSION = "email";
	public static final String PUBLISH_PERMISSION = "publish_actions";

	public static void setUserCallBackListener(UserCallbackListener listener) {
		FacebookUtil.userCallbackListener = listener;
	}

	public static void setSessionChangeListener(OnSessionChangeListener listener) {
		FacebookUtil.sessionChangeListener = listener;
	}

	public enum PendingAction {
		NONE, MESSAGE, IMAGE
	}

	private FacebookUtil() {
	}

	/**
	 * 判断用户是否有发布权限
	 */
	public static boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Only an open session is asked; a missing or unopened session gives false.
			return session.isPermissionGranted(PUBLISH_PERMISSION);
		}
		return false;
	}

	/**
	 * 判断是否有存在的Facebook登陆状态
	 */
	public static boolean isSessionUsed() {

		Session session = Session.getActiveSession();
		// True when a session object exists but is not open, for example one that was just created
		// or has been closed.
		return session != null && !session.isOpened();
	}

	/**
	 * 退出FACEBOOK
	 */
	public static void logoutFacebook() {

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			// Clears the cached token and drops the active session, so the next login builds a new
			// Session.
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
	}

	/**
	 * 获取发布权限
	 */
	public static void getPublishPermission(Object context) {
		Session sesson = Session.getActiveSession();
		if (sesson != null && sesson.isOpened()) {
			if (context instanceof Activity) {
				sesson.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						(Activity) context, PUBLISH_PERMISSION));
			} else {
				sesson.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						(Fragment) context, PUBLISH_PERMISSION));
			}
		} else {
			// Without an open session, this starts the email login with null listeners instead;
			// publish permission is not requested in this call.
			getFacebookEmail(context, null, null);
		}
	}

	/**
	 * 获取Facebook的EMAIL
	 */
	public static void getFacebookProfile(Activity context,
			OnSessionChangeListener changeListener,
			UserCallbackListener userCallBackListener) {
		getFacebookEmail(context, changeListener, userCallBackListener);
	}

	/**
	 * 获取Facebook的EMAIL
	 */
	public static void getFacebookProfile(Fragment context,
			OnSessionChangeListener changeListener,
			UserCallbackListener userCallBackListener) {
		getFacebookEmail(context, changeListener, userCallBackListener);
	}

	private static void getFacebookEmail(Object context,
			OnSessionChangeListener changeListener,
			UserCallbackListener userCallBackListener) {
		// Both listeners are overwritten, even with null, before any request starts.
		sessionChangeListener = changeListener;
		FacebookUtil.userCallbackListener = userCallBackListener;
		Session session = Session.getActiveSession();
		// A closed session cannot be opened again, so a new one is built on the application
		// context and made the active session.
		if (session == null || session.isClosed()) {
			session = new Session(BaseApplication.getInstance());
			Session.setActiveSession(session);
		}
		// There are three cases. A session that is not open is opened with the email permission.
		// An open session without email asks for it. An open session that already has email runs
		// CALLBACK directly with no exception, which goes straight to the /me request.
		if (!session.isOpened()) {
			session.openForRead(getRequest(context)
					.setPermissions(EMAIL_PERMISSION).setCallback(CALLBACK));
		} else if (!session.getPermissions().containsAll(
				Arrays.asList(EMAIL_PERMISSION))) {
			session.requestNewReadPermissions(getNewRequest(
					context, EMAIL_PERMISSION).setCallback(CALLBACK));
		} else {
			CALLBACK.call(session, session.getState(), null);
		}
	}

	private static Session.OpenRequest getRequest(Object context) {
		return (context instanceof Activity) ? new Session.OpenRequest(
				(Activity) context) : new Session.OpenRequest((Fragment) context);
	}

	private static Session.NewPermissionsRequest getNewRequest(
			Object context, String... permissions) {
		return (context instanceof Activity) ? new Session.NewPermissionsRequest(
				(Activity) context, permissions)
				: new Session.NewPermissionsRequest((Fragment) context,
						permissions);
	}

	public static final Session.StatusCallback CALLBACK = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if (sessionChangeListener != null) {
				sessionChangeListener.onSessionChange(session, state, exception);
			}
			// Only an open session fetches the user. Any other state, including a cancelled login
			// or an error, is just logged.
			if (session.isOpened()) {
				Request request = Request.newMeRequest(session, USER_CALLBACK);
				request.executeAsync();
			} else {
				Log.e(TAG, "sign in cancelled");
			}
		}
	};

	public static final Request.GraphUserCallback USER_CALLBACK = new Request.GraphUserCallback() {
		@Override
		public void onCompleted(GraphUser user, Response response) {
			// With no listener set, the result is dropped.
			if (userCallbackListener != null) {
				userCallbackListener.onCompleted(user, response);
			}
		}
	};

	public static interface OnSessionChangeListener {
		public void onSessionChange(Session session, SessionState state,
				Exception exception);
	}

	public static interface UserCallbackListener {
		public void onCompleted(GraphUser user, Response response);
	}
}
