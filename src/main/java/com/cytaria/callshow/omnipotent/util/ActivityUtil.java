/*
 * A single shared list of activities. Entries are added with addActivity and leave only through
 * finishActivity, which also finishes them. popAllActivity closes every listed activity.
 */
package com.cytaria.callshow.omnipotent.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, newest last.
 */
public class ActivityUtil {
    private static final ActivityUtil INSTANCE = new ActivityUtil();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityUtil getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // Duplicates are skipped, so each activity appears at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        // Removal happens even if the activity was already finishing; finish is called only when
        // it is not.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public Activity getActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // The class must match exactly, so subclasses do not match, and the oldest matching
            // entry is returned.
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public void popAllActivity() {
        // This loops over a copy because finishActivity removes from activities; looping over the
        // list itself would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }
}
