/*
 * Drives the start and login screens in Robolectric. The launcher intent opens SplashAct, which
 * sets up the database and hands over to LoginAct, and LoginAct sends a logged-in user home. Email
 * registration and login run on LoginRegisterAct, whose answer comes back to LoginAct as an
 * activity result. Facebook login is driven by calling LoginAct's Graph user callback with a built
 * user. The privacy and about links from three screens are checked through the text loaded into
 * AboutUsPrivacyAct's WebView, and UserInfo holds the login state that each step checks.
 */
package hk.org.quararia.android.HealthInternet;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hk.org.quararia.android.HealthInternet.activity.AboutUsPrivacyAct;
import hk.org.quararia.android.HealthInternet.activity.LoginAct;
import hk.org.quararia.android.HealthInternet.activity.LoginRegisterAct;
import hk.org.quararia.android.HealthInternet.activity.MainActivity;
import hk.org.quararia.android.HealthInternet.activity.SettingActivity;
import hk.org.quararia.android.HealthInternet.dao.UserDao;
import hk.org.quararia.android.HealthInternet.db.DatabaseHelper;
import hk.org.quararia.android.HealthInternet.model.User;
import hk.org.quararia.android.HealthInternet.util.UserInfo;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTestCase {

    @Test
    public void launcherShowsSplashThenLoginThenHomeForALoggedInUser() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher entry must be SplashAct.
        assertEquals(SplashAct.class.getName(), launch.getComponent().getClassName());
        // Closing and dropping the database singleton makes the splash screen's own setup the one
        // that has to create it again.
        DatabaseHelper.getInstance().close();
        setStatic(DatabaseHelper.class, "instance", null);
        SplashAct splash = start(SplashAct.class, launch);
        assertNotNull(DatabaseHelper.getInstance());
        // After a second the splash finishes and opens LoginAct, which stays open because nobody
        // is logged in yet.
        pass(1000);
        LoginAct login = follow(splash, LoginAct.class);
        assertTrue(splash.isFinishing());
        assertFalse(login.isFinishing());

        // With EMAIL logged in, LoginAct goes straight on to MainActivity and closes itself.
        UserInfo.getInstance().login(EMAIL);
        login = start(LoginAct.class);
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    /**
     * Types an email into the screen's field and presses its login button, the one step that both
     * email screens share.
     */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.email_et)).setText(text);
        click(a, R.id.login_btn);
    }

    @Test
    public void registerByEmailRefusesBadAndKnownEmailsThenLogsIn() {
        // A stored user makes this email the known one that registration has to refuse.
        UserDao.save(new User("known@example.com", ""));
        LoginAct login = start(LoginAct.class);
        click(login, R.id.register_btn);
        Intent intent = next(login, LoginRegisterAct.class);
        LoginRegisterAct register = start(LoginRegisterAct.class, intent);

        // Each refusal shows up as that screen's toast text.
        type(register, "not an email");
        assertEquals(register.getString(R.string.invail_email_tips), ShadowToast.getTextOfLatestToast());
        type(register, "known@example.com");
        assertEquals(register.getString(R.string.conflict_email_tips), ShadowToast.getTextOfLatestToast());

        // A valid new email is registered at once but not yet logged in; the screen shows it and
        // waits for its login button.
        type(register, EMAIL);
        assertTrue(UserDao.registerOrNo(EMAIL));
        assertFalse(UserInfo.getInstance().isLogined());
        assertEquals(EMAIL, ((TextView) register.findViewById(R.id.email_tv)).getText().toString());
        // Logging in finishes the screen with RESULT_OK and sets the user's email.
        click(register, R.id.login_btn);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(EMAIL, UserInfo.getInstance().getEmail());

        // Handing that result back to LoginAct takes it on to MainActivity.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        next(login, MainActivity.class);
    }

    @Test
    public void loginByEmailRefusesUnknownEmailAndLogsInARegisteredOne() {
        LoginAct login = start(LoginAct.class);
        click(login, R.id.normal_login_btn);
        LoginRegisterAct screen = follow(login, LoginRegisterAct.class);
        type(screen, EMAIL);
        // An unregistered email is refused by toast and the screen stays open; once the user is
        // stored, the same input finishes it with RESULT_OK and an email login, not a Facebook
        // one.
        assertEquals(screen.getString(R.string.not_registered_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        UserDao.save(new User(EMAIL, ""));
        type(screen, EMAIL);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(UserInfo.getInstance().isLogined());
        assertFalse(UserInfo.getInstance().isFBlogin());
    }

    @Test
    public void facebookLoginOpensTheSdkLoginScreenAndLogsInWithTheUsersId() throws Exception {
        List<Runnable> queued = new ArrayList<Runnable>();
        // SDK background tasks are only queued and never run, and no session is active, so
        // pressing the button can do no more than start the SDK's own login screen.
        Settings.setExecutor(queued::add);
        Session.setActiveSession(null);
        LoginAct login = start(LoginAct.class);
        click(login, R.id.facebook_login_btn);
        assertEquals("com.facebook.LoginActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        GraphUser user = GraphObject.Factory.create(new JSONObject("{\"id\":\"1234567890\"}"), GraphUser.class);
        // Response has no public constructor of this shape, so it is made accessible to build a
        // plain response around the user.
        Constructor<Response> c = Response.class.getDeclaredConstructor(Request.class, HttpURLConnection.class,
                String.class, GraphObject.class, boolean.class);
        c.setAccessible(true);
        // Calling the Graph user callback directly acts as a completed login: the user's id
        // becomes the login name and marks a Facebook login.
        login.onCompleted(user, c.newInstance(null, null, "{}", user, false));
        assertEquals("1234567890", UserInfo.getInstance().getEmail());
        assertTrue(UserInfo.getInstance().isFBlogin());
        next(login, MainActivity.class);
    }

    /**
     * Opens the page for the given intent and returns the HTML last loaded into its WebView.
     */
    private static String page(Intent intent) {
        AboutUsPrivacyAct page = start(AboutUsPrivacyAct.class, intent);
        return shadowOf((WebView) page.findViewById(R.id.content_tv)).getLastLoadData().data;
    }

    @Test
    public void privacyAndAboutLinksShowTheirPages() {
        // The privacy links on both login screens and on settings open the privacy page, and the
        // about link opens the about page; the pages are told apart by the heading text each one
        // contains.
        LoginAct login = start(LoginAct.class);
        click(login, R.id.privacy_tv);
        assertTrue(page(next(login, AboutUsPrivacyAct.class)).contains("私隱條款"));

        LoginRegisterAct register = start(LoginRegisterAct.class);
        click(register, R.id.privacy_tv);
        assertTrue(page(next(register, AboutUsPrivacyAct.class)).contains("私隱條款"));

        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.about_us_tv);
        assertTrue(page(next(settings, AboutUsPrivacyAct.class)).contains("關於我們"));
        click(settings, R.id.privacy_clause_tv);
        assertTrue(page(next(settings, AboutUsPrivacyAct.class)).contains("私隱條款"));
    }
}
