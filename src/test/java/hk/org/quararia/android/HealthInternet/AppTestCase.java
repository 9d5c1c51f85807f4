/*
 * Base for the app's Robolectric tests. Before each test it closes and drops the database helper,
 * reopens it on the new application, and clears the user and intent singletons. Subclasses drive
 * screens with start, follow and next, which read the intent a screen started, and move the main
 * looper with click, press, idle, pass and waitFor. storeDeal writes a deal and its got days
 * straight through the DAOs under the email of the user logged in through UserInfo, so a test must
 * log in first.
 */
package hk.org.quararia.android.HealthInternet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.org.quararia.android.HealthInternet.dao.DealDao;
import hk.org.quararia.android.HealthInternet.dao.RecordDao;
import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;
import hk.org.quararia.android.HealthInternet.model.Deal;
import hk.org.quararia.android.HealthInternet.model.Record;
import hk.org.quararia.android.HealthInternet.system.IntentUtil;
import hk.org.quararia.android.HealthInternet.util.UserInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application; the app's process-wide singletons are opened anew on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    protected static final long DAY = 86400000L;
    protected static final String EMAIL = "parent@example.com";

    @Before
    public void newProcess() throws Exception {
        // The previous test's helper is closed before the static is cleared, because init opens a
        // new helper only while instance is null.
        DatabaseHelper old = DatabaseHelper.getInstance();
        if (old != null) {
            old.close();
        }
        setStatic(DatabaseHelper.class, "instance", null);
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        setStatic(UserInfo.class, "currentUser", null);
        setStatic(IntentUtil.class, "instance", null);
    }

    /**
     * Writes a private static by reflection; the name must match the declared field exactly or
     * getDeclaredField throws.
     */
    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** Starts the screen that a starts next, with the intent it started it with. */
    protected static <T extends Activity> T follow(Activity a, Class<T> c) {
        return start(c, next(a, c));
    }

    /**
     * Pops the next started intent from the shadow, so each call consumes one; it fails if nothing
     * was started or if the intent targets another class.
     */
    protected static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Each click runs the main looper until idle, so posted work and started screens are visible
     * to the assertions that follow.
     */
    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    protected static void click(View v) {
        v.performClick();
        idle();
    }

    /** Clicks a view of the dialog that shows. */
    protected static void press(int id) {
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike idle, this advances the clock by millis, so delayed posts falling within that span
     * also run.
     */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads post to the main looper, then runs what they posted. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about five seconds in all, and returns
        // quietly even if done never turns true, leaving the caller's asserts to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Stores a deal of the logged-in user that started daysAgo days ago, got on the days given. */
    protected static Deal storeDeal(int target, int daysAgo, int... gotDays) {
        Deal deal = new Deal();
        deal.setTarget(target);
        deal.setAward("去海洋公園");
        deal.setEmail(UserInfo.getInstance().getEmail());
        // The start lies daysAgo days before now; daysAgo 3 puts it 259,200,000 ms earlier.
        deal.setStartDate(new Date(System.currentTimeMillis() - daysAgo * DAY));
        DealDao.save(deal);
        // Each got day d becomes a got record at start + d days, tied to the id the deal has after
        // save.
        for (int day : gotDays) {
            RecordDao.save(new Record(deal.getEmail(), new Date(deal.getStartDate().getTime() + day * DAY), deal.getId(), true));
        }
        // The deal is returned as the DAO reads it back, not as it was built here.
        return DealDao.getDeal(deal);
    }
}
