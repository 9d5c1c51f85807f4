/*
 * Navigation helpers. restartHomeToAct goes back to MainActivity, clearing the activities above it
 * and passing a ReqAct under the key "ReqAct", then finishes the caller. isLockScreenOn asks
 * KeyguardManager whether the keyguard is currently restricting input.
 */
package hk.org.quararia.android.HealthInternet.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.base.BaseApplication;

public class IntentUtil {
	/**
	 * Passed to MainActivity as a Serializable extra so it can tell which kind of request it
	 * received.
	 */
	public enum ReqAct {
		OTHERS, HOME,TIPS, TIMER, RESETPLAN, CURRENTDEAL
	}

	/**
	 * 跳转到首页
	 */
	public static void restartHomeToAct(Activity act, ReqAct request) {
		Intent i = new Intent(act, MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking a
		// second one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle data = new Bundle();
		data.putSerializable(ReqAct.class.getSimpleName(), request);
		i.putExtras(data);
		act.startActivity(i);
		// The calling activity is finished too, even if it was below MainActivity.
		act.finish();
	}

	/**
	 * 判断解锁页面是否激活
	 */
	public static boolean isLockScreenOn() {
		KeyguardManager mKeyguardManager = (KeyguardManager) BaseApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

}
