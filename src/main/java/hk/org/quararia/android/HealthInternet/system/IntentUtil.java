/*
 * Process-wide singleton that holds weak references to activities, so appExit can finish every one
 * still alive. Activities register with addActivityRecord and are taken out with
 * removeActiviyRecord. Because the references are weak, an activity that is never removed can
 * still be garbage-collected.
 */
package hk.org.quararia.android.HealthInternet.system;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IntentUtil {

	private static IntentUtil instance;
	private List<WeakReference<Activity>> actRecords;
	/**
	 * Set for the duration of appExit, so removal calls made while the list is being iterated
	 * leave it untouched.
	 */
	private boolean isExisting = false;

	private IntentUtil() {
		actRecords = new ArrayList<WeakReference<Activity>>();
	}

	public static IntentUtil getInstance() {
		if (instance == null) {
			instance = new IntentUtil();
		}
		return instance;
	}

	public void addActivityRecord(Activity record) {
		actRecords.add(new WeakReference<Activity>(record));
	}

	public void removeActiviyRecord(Activity record) {
		if (isExisting) {
			return;
		}
		// The index moves on only when nothing is removed. The same pass also drops references
		// that have already been cleared.
		for (int i = 0; i < actRecords.size();) {
			WeakReference<Activity> tmp = actRecords.get(i);
			if (tmp.get() == null || tmp.get().equals(record)) {
				actRecords.remove(i);
				continue;
			}
			i++;
		}
	}

	public void appExit() {
		isExisting = true;
		Iterator<WeakReference<Activity>> iterator = actRecords.iterator();
		while (iterator.hasNext()) {
			WeakReference<Activity> tmp = iterator.next();
			if (tmp.get() != null) {
				tmp.get().finish();
			}
		}
		actRecords.clear();
		isExisting = false;
	}
}
