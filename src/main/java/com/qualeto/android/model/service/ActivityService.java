package com.qualeto.android.model.service;

import android.app.Activity;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the live activities that registered themselves, so a screen can tell whether other
 * instances of its class are still open.
 */
@Singleton
public class ActivityService {
    /**
     * Guarded by this; every access is synchronized.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * With unique set, earlier instances of the same class are finished and dropped first.
     */
    public synchronized void add(Activity activity, boolean unique) {
        if (unique) {
            for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
                Activity other = it.next();
                // Only the exact class is matched here, while getCount also counts subclasses.
                if (other.getClass() == activity.getClass()) {
                    // Removed through the iterator before finishing, so the loop goes on safely.
                    it.remove();
                    other.finish();
                }
            }
        }
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized int getCount(Class<? extends Activity> clazz) {
        int count = 0;
        for (Activity activity : activities) {
            if (clazz.isInstance(activity)) {
                count++;
            }
        }
        return count;
    }
}
