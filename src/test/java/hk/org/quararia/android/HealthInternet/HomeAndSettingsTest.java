/*
 * Checks the home screen's routing, the tips list and text, and logout. MainActivity picks its
 * next screen by whether the user has a current deal and by the ReqAct or boolean extra it was
 * started with. Logout clears the user and the alarm and hands back a result code that sends home
 * to the login screen.
 */
package hk.org.quararia.android.HealthInternet;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hk.org.quararia.android.HealthInternet.activity.ChanceAndActionActivity;
import hk.org.quararia.android.HealthInternet.activity.ChipsContentActivity;
import hk.org.quararia.android.HealthInternet.activity.ChipsMenuActivity;
import hk.org.quararia.android.HealthInternet.activity.ConfirmPointActivity;
import hk.org.quararia.android.HealthInternet.activity.LoginAct;
import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.activity.PlayPointActivity;
import hk.org.quararia.android.HealthInternet.activity.SettingActivity;
import hk.org.quararia.android.HealthInternet.activity.TimeSettingActivity;
import hk.org.quararia.android.HealthInternet.activity.TimerActivity;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndSettingsTest extends AppTestCase {

    /**
     * Builds a home intent with one serializable extra, such as a ReqAct under the enum's simple
     * name.
     */
    private static Intent home(String key, java.io.Serializable value) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(key, value);
    }

    @Test
    public void homeRoutesItsButtonsAndExtrasAndExitsOnTwoBacks() {
        UserInfo.getInstance().login(EMAIL);
        MainActivity main = start(MainActivity.class);
        // With no deal stored, the deal button and, after the dialog's positive button, the timer
        // button both lead to PlayPointActivity.
        click(main, R.id.playPoint_but);
        next(main, PlayPointActivity.class);
        click(main, R.id.calTime_but);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next(main, PlayPointActivity.class);
        click(main, R.id.action_but);
        next(main, ChanceAndActionActivity.class);
        click(main, R.id.tips_but);
        next(main, ChipsMenuActivity.class);
        click(main, R.id.setting_img);
        next(main, SettingActivity.class);

        // Once a deal starting today exists, the same buttons open the current deal and the time
        // setting instead.
        storeDeal(3, 0);
        click(main, R.id.playPoint_but);
        next(main, ConfirmPointActivity.class);
        click(main, R.id.calTime_but);
        next(main, TimeSettingActivity.class);

        String reqAct = IntentUtil.ReqAct.class.getSimpleName();
        // Each ReqAct extra sends a newly started home straight to its own screen.
        next(start(MainActivity.class, home(reqAct, IntentUtil.ReqAct.RESETPLAN)), PlayPointActivity.class);
        next(start(MainActivity.class, home(reqAct, IntentUtil.ReqAct.TIMER)), TimeSettingActivity.class);
        next(start(MainActivity.class, home(reqAct, IntentUtil.ReqAct.TIPS)), ChipsMenuActivity.class);
        next(start(MainActivity.class, home(reqAct, IntentUtil.ReqAct.CURRENTDEAL)), ConfirmPointActivity.class);
        // A true boolean extra opens the time setting and passes the flag on, while false starts
        // nothing.
        Intent timer = next(start(MainActivity.class, home("boolean", true)), TimeSettingActivity.class);
        assertTrue(timer.getBooleanExtra("boolean", false));
        assertNull(shadowOf(start(MainActivity.class, home("boolean", false))).getNextStartedActivity());

        // The first back only toasts the exit hint, and a second back finishes home.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tipsListTheTitlesAndOpenTheTipsText() throws Exception {
        ChipsMenuActivity menu = start(ChipsMenuActivity.class);
        ListView list = menu.findViewById(R.id.tips_listView);
        String[] titles = menu.getResources().getStringArray(R.array.tips_title);
        // The list has one row for each title in the tips_title array.
        assertEquals(titles.length, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        ChipsContentActivity tip = follow(menu, ChipsContentActivity.class);
        assertEquals(titles[1], ((TextView) tip.findViewById(R.id.tipsTitle_tv)).getText().toString());
        // Row 1 opens the second title and the asset tips/tips_2, decoded as UTF-8 and shown
        // whole.
        try (InputStream in = tip.getAssets().open("tips/tips_2")) {
            assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    ((TextView) tip.findViewById(R.id.tipsContent_tv)).getText().toString());
        }
        // a test tip longer than the read buffer, with a character across its end
        Intent longTip = new Intent(menu, ChipsContentActivity.class).putExtra("title", titles[0]).putExtra("String", "long_tip");
        // The expected 2972 characters, with no replacement character, show the bytes were decoded
        // whole across reads.
        String text = ((TextView) start(ChipsContentActivity.class, longTip).findViewById(R.id.tipsContent_tv)).getText().toString();
        assertEquals(2972, text.length());
        assertFalse(text.contains("\uFFFD"));
    }

    @Test
    public void logoutClearsTheUserAndTheAlarmAndHomeGoesBackToLogin() {
        UserInfo.getInstance().login(EMAIL);
        // A 600-second timer that is paused leaves an alarm scheduled in AlarmManager and recorded
        // by AlarmUtil.
        Intent count = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class).putExtra("seconds", 600);
        Robolectric.buildActivity(TimerActivity.class, count).setup().pause();
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        assertNotNull(AlarmUtil.getLastAlarm());

        MainActivity main = start(MainActivity.class);
        click(main, R.id.setting_img);
        Intent intent = next(main, SettingActivity.class);
        SettingActivity settings = start(SettingActivity.class, intent);
        // No on the logout dialog keeps the user logged in; yes logs out.
        click(settings, R.id.normal_logout_bt);
        press(R.id.no_but);
        assertTrue(UserInfo.getInstance().isLogined());
        click(settings, R.id.normal_logout_bt);
        press(R.id.yes_but);

        assertTrue(settings.isFinishing());
        // Settings finishes with result 251, and the scheduled alarm is gone from AlarmManager.
        assertEquals(251, shadowOf(settings).getResultCode());
        assertFalse(UserInfo.getInstance().isLogined());
        assertNull(shadowOf(am).getNextScheduledAlarm());
        // With the same user logged in again, AlarmUtil still has no last alarm.
        UserInfo.getInstance().login(EMAIL);
        assertNull(AlarmUtil.getLastAlarm());

        // Handing the 251 result to home for the intent that opened settings sends it to LoginAct
        // and finishes it.
        shadowOf(main).receiveResult(intent, 251, null);
        next(main, LoginAct.class);
        assertTrue(main.isFinishing());
    }
}
