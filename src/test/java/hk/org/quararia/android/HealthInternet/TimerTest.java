/*
 * Exercises the countdown end to end in Robolectric. TimeSettingActivity picks a time and starts
 * TimerActivity with a seconds extra, and the timer then counts down on its own thread while
 * pause, continue, early completion and cancel are pressed through its dialogs. Leaving the timer
 * saves the time left through AlarmUtil and schedules an AlarmManager alarm, which coming back
 * removes again; firing that alarm posts a notice and closes the timer. Finishing a day writes
 * today's record and opens a result screen chosen by the stored deal. Because the count runs on a
 * real thread, the tests read the shown time and wait or sleep rather than moving a clock.
 */
package hk.org.quararia.android.HealthInternet;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.activity.ReachWeekendPointActivity;
import hk.org.quararia.android.HealthInternet.activity.TimeSettingActivity;
import hk.org.quararia.android.HealthInternet.activity.TimerActivity;
import hk.org.quararia.android.HealthInternet.activity.TodayFinishTargetActivity;
import hk.org.quararia.android.HealthInternet.activity.TodayUnfinishedTargetActivity;
import hk.org.quararia.android.HealthInternet.activity.UnReachWeekendPointActivity;
import hk.org.quararia.android.HealthInternet.dao.RecordDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.notification.TimerReceiver;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;
import hk.org.quararia.android.HealthInternet.widget.CustomDialog;
import hk.org.quararia.android.HealthInternet.widget.NumberPicker;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends AppTestCase {
    /**
     * Application context, set before each test and used to build intents and reach system
     * services.
     */
    private Context app;

    /** The host's default ringtone, which the timer plays at five minutes left and at the end. */
    @Before
    public void loginWithARingtone() {
        app = RuntimeEnvironment.getApplication();
        UserInfo.getInstance().login(EMAIL);
        // A ringtone uri is set as the system default and given 1000 ms of media info with no
        // preparation delay, so a MediaPlayer opened on it can prepare.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private Intent timer(int seconds) {
        // TimerActivity reads its length in seconds from the "seconds" extra.
        return new Intent(app, TimerActivity.class).putExtra("seconds", seconds);
    }

    private static String shown(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.showTime_tv)).getText().toString();
    }

    /** Seconds left on the screen, once the timer's own thread has ticked past from. */
    private static int ticked(android.app.Activity a, int from) throws InterruptedException {
        // A value below zero means the text is not a time yet; waiting until it drops below from
        // proves that at least one tick ran.
        waitFor(() -> left(a) >= 0 && left(a) < from);
        return left(a);
    }

    private static int left(android.app.Activity a) {
        // Reads HH:MM:SS, e.g. 01:05:00 gives 3600 + 300 + 0 = 3900; text with fewer than three
        // parts gives -1.
        String[] t = shown(a).split(":");
        return t.length < 3 ? -1 : Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** Seconds left on the screen, checked to stay put for over a second. */
    private static int stays(android.app.Activity a) throws InterruptedException {
        int left = left(a);
        // Sleeping past one tick and then running pending UI work would reveal any change a live
        // countdown made.
        Thread.sleep(1200);
        idle();
        assertEquals(left, left(a));
        return left;
    }

    private static void waitForDialogWith(int id) throws InterruptedException {
        // Dialogs are told apart by a view id that only one of them holds.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
    }

    @Test
    public void timeSettingRefusesZeroAndNoTimeThenStartsTheTimer() {
        TimeSettingActivity setting = start(TimeSettingActivity.class);
        // With no time chosen yet, start is refused by toast and no timer opens.
        click(setting, R.id.startCountTime_but);
        assertEquals("請設定時限！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        click(setting, R.id.clockView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        NumberPicker hours = dialog.findViewById(R.id.hours_np);
        NumberPicker minutes = dialog.findViewById(R.id.minutes_np);
        // The picker goes up to 8 hours, starts at one minute, and the minutes picker's text field
        // cannot take focus.
        assertEquals(8, hours.getMaxValue());
        assertEquals(1, minutes.getValue());
        for (int i = 0; i < minutes.getChildCount(); i++) {
            if (minutes.getChildAt(i) instanceof EditText) {
                assertFalse(minutes.getChildAt(i).isFocusable());
            }
        }
        // Zero time is refused by toast and the dialog stays open; 1 h 5 min closes it and shows
        // 01:05:00.
        minutes.setValue(0);
        press(R.id.confirm_btn);
        assertEquals(setting.getString(R.string.time_shouldnot_be_zero), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        hours.setValue(1);
        minutes.setValue(5);
        press(R.id.confirm_btn);
        assertFalse(dialog.isShowing());
        assertEquals("01:05:00", shown(setting));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.showTime_tv).getVisibility());

        click(setting, R.id.startCountTime_but);
        // Starting passes the chosen time in seconds: 1 h 5 min is 3900.
        assertEquals(3900, next(setting, TimerActivity.class).getIntExtra("seconds", 0));
    }

    @Test
    public void timerCountsDownPausesContinuesAndCancels() throws Exception {
        ActivityController<TimerActivity> c = Robolectric.buildActivity(TimerActivity.class, timer(30)).setup();
        TimerActivity t = c.get();
        ticked(t, 30);
        String before = shown(t);
        click(t, R.id.pauseTime_but);
        // The pause dialog repeats the time the screen showed at the moment of pausing.
        assertEquals(before, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.showTime_tv)).getText().toString());
        int paused = stays(t);
        // leaving and coming back while paused still leaves one countdown to pause
        c.pause().resume();
        press(R.id.continue_btn);
        // Pausing again after continuing has to hold the time still once more, which would fail if
        // resuming had started a second countdown.
        click(t, R.id.pauseTime_but);
        paused = stays(t);
        press(R.id.continue_btn);
        // Continuing starts the count again, below the paused value.
        ticked(t, paused);

        // without a deal, early complete stops at zero, also after leaving and coming back
        click(t, R.id.early_complete_btn);
        c.pause().resume();
        // Coming back after early completion must not restart the count, so the time stays at
        // zero.
        stays(t);
        assertEquals("00:00:00", shown(t));

        // A saved alarm lets the check below show that confirming cancel clears it before going
        // back to TimeSettingActivity.
        AlarmUtil.saveAlarm(20, new Date());
        click(t, R.id.cancleTime_but);
        press(R.id.yes_but);
        assertNull(AlarmUtil.getLastAlarm());
        next(t, TimeSettingActivity.class);
        assertTrue(t.isFinishing());
    }

    @Test
    public void finishingTheDayStoresTodaysStarAndOpensTheMatchingResult() throws Exception {
        // With a deal stored, early completion asks whether the day's target was finished.
        Deal deal = storeDeal(3, 0);
        // not finished after leaving and coming back: one countdown goes on
        ActivityController<TimerActivity> c = Robolectric.buildActivity(TimerActivity.class, timer(600)).setup();
        click(c.get(), R.id.early_complete_btn);
        c.pause().resume();
        // Answering unfinished keeps counting, and pausing then holds still, so only one countdown
        // runs after resume.
        press(R.id.early_unfinished_btn);
        click(c.get(), R.id.pauseTime_but);
        stays(c.get());

        TimerActivity t = start(TimerActivity.class, timer(600));
        click(t, R.id.early_complete_btn);
        press(R.id.early_finished_btn);
        // Finishing early marks today's record of the deal as got and opens
        // TodayFinishTargetActivity.
        assertTrue(RecordDao.getRecord(deal.getId(), EMAIL, new Date()).isGot());
        // stored on today's record, not beside it
        assertEquals(7, RecordDao.getRecords(deal).size());
        next(t, TodayFinishTargetActivity.class);

        // at zero the time-over dialog asks the same
        t = start(TimerActivity.class, timer(1));
        // A one-second timer reaches zero and shows the time-over dialog; answering unfinished
        // opens TodayUnfinishedTargetActivity.
        waitForDialogWith(R.id.unFinish_btn);
        press(R.id.unFinish_btn);
        next(t, TodayUnfinishedTargetActivity.class);

        // The result screen follows the deal stored just before it: ReachWeekendPointActivity
        // after storeDeal(1, 0), UnReachWeekendPointActivity after storeDeal(7, 1).
        storeDeal(1, 0);
        t = start(TimerActivity.class, timer(600));
        click(t, R.id.early_complete_btn);
        press(R.id.early_finished_btn);
        next(t, ReachWeekendPointActivity.class);

        storeDeal(7, 1);
        t = start(TimerActivity.class, timer(600));
        click(t, R.id.early_complete_btn);
        press(R.id.early_finished_btn);
        next(t, UnReachWeekendPointActivity.class);
    }

    @Test
    public void timerWarnsAtFiveMinutesLeft() throws Exception {
        storeDeal(3, 0);
        // At 301 s the first tick lands on 300 s, five minutes left, and the warning dialog shows
        // until iKnow_btn is pressed.
        TimerActivity t = start(TimerActivity.class, timer(301));
        waitForDialogWith(R.id.iKnow_btn);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        press(R.id.iKnow_btn);
        assertFalse(warning.isShowing());

        // without a default ringtone both dialogs still show
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
        // A new warning dialog, not the earlier one, must still appear when there is no ringtone
        // to play.
        start(TimerActivity.class, timer(301));
        waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        press(R.id.iKnow_btn);
        // The time-over dialog also shows without a ringtone and leads to
        // TodayUnfinishedTargetActivity.
        t = start(TimerActivity.class, timer(1));
        waitForDialogWith(R.id.unFinish_btn);
        press(R.id.unFinish_btn);
        next(t, TodayUnfinishedTargetActivity.class);
    }

    @Test
    public void leavingHandsTheCountToAnAlarmAndComingBackRestoresIt() throws Exception {
        ActivityController<TimerActivity> c = Robolectric.buildActivity(TimerActivity.class, timer(600)).setup();
        int shown = ticked(c.get(), 600);
        // now is taken right before pausing, so the alarm's trigger time can be checked against
        // it.
        long now = System.currentTimeMillis();
        c.pause();
        int left = AlarmUtil.getLastAlarm().getLeftTime();
        // The saved time may be one second less than the one shown if a tick ran between the
        // reading and the pause.
        assertTrue(left == shown || left == shown - 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        // it rings first at five minutes left
        assertEquals(now + (left - 300) * 1000L, alarms.get(0).getTriggerAtMs(), 1000);

        c.resume();
        // Resuming takes the count back: both the saved alarm and the scheduled alarm are gone,
        // and the count goes on below the saved time.
        assertNull(AlarmUtil.getLastAlarm());
        assertNull(shadowOf(am).getNextScheduledAlarm());
        ticked(c.get(), left);
    }

    @Test
    public void alarmPostsTheTimeUpNoticeClosesTheTimerAndGoesOnToTheTimer() throws Exception {
        // 200 s is already under five minutes when the alarm is fired, and the notice then carries
        // time_will_up_tip.
        ActivityController<TimerActivity> c = Robolectric.buildActivity(TimerActivity.class, timer(200)).setup();
        ticked(c.get(), 200);
        c.pause();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sending the scheduled alarm's PendingIntent by hand and then running pending work acts
        // as the alarm going off.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.time_will_up_tip), shadowOf(notice).getContentText().toString());
        // Tapping the notice opens MainActivity with TimerActivity above it, while the running
        // timer has already closed itself.
        PendingIntent tap = notice.contentIntent;
        assertTrue(shadowOf(tap).isActivity());
        Intent[] stack = shadowOf(tap).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(TimerActivity.class.getName(), stack[1].getComponent().getClassName());
        assertTrue(c.get().isFinishing());

        // The app also starts MainActivity, which leads through TimeSettingActivity to a single
        // TimerActivity, with nothing else started after it.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        TimeSettingActivity setting = follow(start(MainActivity.class, home), TimeSettingActivity.class);
        next(setting, TimerActivity.class);
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void receiverPostsOnlyNearOrPastTheEnd() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // 900 s started 500 s ago leaves 400 s, more than five minutes, so nothing is posted.
        AlarmUtil.saveAlarm(900, new Date(now - 500000));
        new TimerReceiver().onReceive(app, new Intent());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // Started 901 s ago, the alarm is past its end, and the posted notice says the time is up.
        AlarmUtil.saveAlarm(900, new Date(now - 901000));
        new TimerReceiver().onReceive(app, new Intent());
        assertEquals(app.getString(R.string.timeup_tips),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

        // With the alarm cleared, a further receive posts nothing, so only the one notice is left.
        AlarmUtil.clearAlarm();
        new TimerReceiver().onReceive(app, new Intent());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
