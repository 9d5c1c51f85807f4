/*
 * Checks the app's rules below the screens, straight against the model, DAO and utility classes.
 * It covers how a week's deal is judged, how its seven day records are built and stored, how a
 * timer alarm is kept and then expired, and how each login keeps its own state. It also checks
 * which preference types are refused and that app exit closes the screens it recorded. Most tests
 * log in EMAIL first, because deals, records and alarms are looked up per user, and they store
 * deals through storeDeal.
 */
package hk.org.quararia.android.HealthInternet;

import org.junit.Test;

import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.activity.SettingActivity;
import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.dao.RecordDao;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.system.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.AlarmUtil;
import hk.org.quararia.android.HealthInternet.util.SharePreferencesUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RulesTest extends AppTestCase {

    @Test
    public void weekIsReachedStillReachableOrLost() {
        UserInfo.getInstance().login(EMAIL);
        // judgeFinishStatus is expected to give 0, 1 and -1 for the three stored deals here, the
        // reached, still reachable and lost cases of the test's name.
        assertEquals(0, storeDeal(2, 3, 0, 2).judgeFinishStatus());
        // two days over, one missed: six stars can still be got
        assertEquals(1, storeDeal(6, 2, 1).judgeFinishStatus());
        // Changing only the second argument from 2 to 3 turns the result to -1, a week that can no
        // longer be reached.
        assertEquals(-1, storeDeal(6, 3, 1).judgeFinishStatus());
    }

    @Test
    public void unsavedDealHasSevenPlaceholderDaysFromItsStart() {
        Deal deal = new Deal();
        deal.setEmail(EMAIL);
        // A start one DAY back on a deal that is never saved shows that getRecords builds its days
        // from the deal's own start date.
        deal.setStartDate(new Date(System.currentTimeMillis() - DAY));
        List<Record> days = deal.getRecords();
        assertEquals(7, days.size());
        for (int i = 0; i < 7; i++) {
            // Day i sits exactly i DAYs after the start, e.g. the third placeholder at start + 2
            // DAY, and none of the seven is marked got.
            assertEquals(deal.getStartDate().getTime() + i * DAY, days.get(i).getTime().getTime());
            assertFalse(days.get(i).isGot());
        }
        assertEquals(0, deal.getGaintCount());
    }

    @Test
    public void sameDayDealIsUpdatedWhileGoingOnAndStartedAnewOnceReached() {
        UserInfo.getInstance().login(EMAIL);
        Deal first = storeDeal(3, 0);
        Deal again = storeDeal(5, 0);
        // A second deal stored on the same day while the first goes on keeps the first's id and
        // takes the new target of 5, so only one deal exists.
        assertEquals(first.getId(), again.getId());
        assertEquals(1, DealDao.getAllDeal(EMAIL).size());
        assertEquals(5, DealDao.getLastDeal(EMAIL).getTarget());

        // Once the deal is reached it is still the same row; the next store that day opens a new
        // deal with its own seven records.
        Deal reached = storeDeal(1, 0, 0);
        assertEquals(again.getId(), reached.getId());
        Deal next = storeDeal(2, 0);
        assertNotEquals(reached.getId(), next.getId());
        assertEquals(2, DealDao.getAllDeal(EMAIL).size());
        assertEquals(7, RecordDao.getRecords(next).size());
    }

    @Test
    public void aDaysRecordIsFoundAllThatDayAndNotTheNext() {
        UserInfo.getInstance().login(EMAIL);
        Deal deal = storeDeal(3, 1);
        Calendar c = Calendar.getInstance();
        c.setTime(deal.getStartDate());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        // A record at 23:59 on the start day takes the place of that day's placeholder, so the
        // count stays at seven instead of eight.
        RecordDao.save(new Record(EMAIL, c.getTime(), deal.getId(), true));
        assertEquals(7, RecordDao.getRecords(deal).size());

        // getRecord matches by calendar day: the start date's time finds the 23:59 record, the
        // next day finds its own not-got record, and another email finds nothing.
        assertTrue(RecordDao.getRecord(deal.getId(), EMAIL, deal.getStartDate()).isGot());
        Record nextDay = RecordDao.getRecord(deal.getId(), EMAIL, new Date(deal.getStartDate().getTime() + DAY));
        assertFalse(nextDay.isGot());
        assertNull(RecordDao.getRecord(deal.getId(), "other@example.com", deal.getStartDate()));
    }

    @Test
    public void alarmRunsThenIsKeptFifteenMinutesPastItsEndThenCleared() {
        long now = System.currentTimeMillis();
        // A 600 s alarm started 100 s ago is still running.
        AlarmUtil.saveAlarm(600, new Date(now - 100000));
        assertTrue(AlarmUtil.isTimering());
        assertTrue(AlarmUtil.isTimered());

        // Started 1000 s ago, it ended 400 s ago, which is inside the 900 s grace, so it no longer
        // runs but is kept with its 600 s.
        AlarmUtil.saveAlarm(600, new Date(now - 1000000));
        assertFalse(AlarmUtil.isTimering());
        assertTrue(AlarmUtil.isTimered());
        assertEquals(600, AlarmUtil.getLastAlarm().getLeftTime());

        // Started 1600 s ago, it ended 1000 s ago, past fifteen minutes, so it is cleared.
        AlarmUtil.saveAlarm(600, new Date(now - 1600000));
        assertFalse(AlarmUtil.isTimered());
        assertNull(AlarmUtil.getLastAlarm());
    }

    @Test
    public void eachUserKeepsItsOwnTimerAndItsLoginAcrossARestart() throws Exception {
        UserInfo.getInstance().login(EMAIL);
        // The alarm is saved under EMAIL, so another user sees none and EMAIL sees it again on
        // logging back in; an email login is not a Facebook one.
        AlarmUtil.saveAlarm(600, new Date());
        UserInfo.getInstance().login("child@example.com");
        assertNull(AlarmUtil.getLastAlarm());
        UserInfo.getInstance().login(EMAIL);
        assertEquals(600, AlarmUtil.getLastAlarm().getLeftTime());
        assertFalse(UserInfo.getInstance().isFBlogin());

        // Clearing the cached UserInfo acts as a restart, and the next getInstance must still find
        // EMAIL logged in.
        setStatic(UserInfo.class, "currentUser", null);
        assertTrue(UserInfo.getInstance().isLogined());
        assertEquals(EMAIL, UserInfo.getInstance().getEmail());

        // A numeric id given as the login counts as a Facebook login; after logout, a fresh
        // instance finds nobody logged in.
        UserInfo.getInstance().login("1234567890");
        assertTrue(UserInfo.getInstance().isFBlogin());
        UserInfo.getInstance().logout();
        setStatic(UserInfo.class, "currentUser", null);
        assertFalse(UserInfo.getInstance().isLogined());
    }

    @Test
    public void preferencesRefuseATypeTheyCannotHold() throws Exception {
        try {
            // Double is refused both ways with NotSupportTypeException, even when get is given a
            // default to return.
            SharePreferencesUtil.put(UserInfo.USER_INFO_FILE_NAME, "k", 1.5d);
            fail();
        } catch (SharePreferencesUtil.NotSupportTypeException expected) {
        }
        try {
            SharePreferencesUtil.get(UserInfo.USER_INFO_FILE_NAME, "k", Double.class, 1.5d);
            fail();
        } catch (SharePreferencesUtil.NotSupportTypeException expected) {
        }
    }

    @Test
    public void appExitClosesEveryRecordedScreen() {
        MainActivity main = start(MainActivity.class);
        SettingActivity settings = start(SettingActivity.class);
        // appExit finishes every screen started so far, here both the home and the settings
        // screens.
        IntentUtil.getInstance().appExit();
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
