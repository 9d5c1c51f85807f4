/*
 * Base for the app's screens. Each instance is registered with a shared tracker on create and
 * removed when finish() is called. After any setContentView overload, it assigns every @AutoInject
 * field on the class chain from findViewById and hides the support action bar. The overloads are
 * final, so subclasses cannot bypass injection.
 */
package hk.org.quararia.android.HealthInternet.base;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import hk.org.quararia.android.HealthInternet.system.IntentUtil;
import hk.org.quararia.android.HealthInternet.widget.annotation.AutoInject;

import java.lang.reflect.Field;

public class Activity extends AppCompatActivity {

	private final static String TAG = Activity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);
		// Registration happens after the framework's onCreate has run.
		initAfterOnCreate();
	}

	private void initAfterOnCreate() {
		// record  the activity ,to avoid forget to close it
		IntentUtil.getInstance().addActivityRecord(this);
	}

	public void finish() {
		// record  the activity ,to avoid forget to close it
		IntentUtil.getInstance().removeActiviyRecord(this);
		super.finish();
	}

	@Override
	public final void setContentView(int layoutId) {
		super.setContentView(layoutId);
		initAfterSetView();
	}

	@Override
	public final void setContentView(View v) {
		super.setContentView(v);
		initAfterSetView();
	}

	@Override
	public final void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		initAfterSetView();
	}

	private void initAfterSetView() {
		autoInject();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().hide();
    }

    /**
     * Walks from the runtime class up to and including this class. For
     * UnReachWeekendPointActivity, the first pass injects its own fields and the second scans this
     * class, after which the loop stops. Any exception stops the rest of the injection and is only
     * logged, leaving later fields null.
     */
    private void autoInject() {
        try {
            Class<?> clazz = null;
            do {
                if (clazz == null) {
                    clazz = this.getClass();
                } else {
                    clazz = clazz.getSuperclass();
                }
                Field[] fields = clazz.getDeclaredFields();
                for (Field f : fields) {
                    AutoInject a = f.getAnnotation(AutoInject.class);
                    if (a != null) {
                        int id = a.value();
                        f.setAccessible(true);
                        // findViewById gives null for an id absent from the layout, and the field
                        // is then set to null without error.
                        f.set(this, findViewById(id));
                    }
                }
            } while (clazz != Activity.class);

        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    protected void hideKeyBoard(IBinder binder) {
        // A null binder is ignored; flags 0 hide the keyboard unconditionally.
        if (binder != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(binder, 0);
        }
    }
}
