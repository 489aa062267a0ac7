/*
 * Keeps one shared list of Activity objects so that all registered ones can be finished together;
 * getInstance creates the single instance lazily on its first call.
 */
package com.bridevel.photo.selector.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class AppActivityStack {

    private List<Activity> activities = new LinkedList<Activity>();
    private static AppActivityStack instance = null;

    private AppActivityStack() {
    }

    public static AppActivityStack getInstance() {
        if (instance == null) {
            instance = new AppActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public void removeActivity(Activity activity) {
        // The loop stops right after the removal, because continuing a for-each over a list
        // changed inside it would throw ConcurrentModificationException.
        for (Activity activity2 : activities) {
            if (activity2.equals(activity)) {
                activities.remove(activity2);
                break;
            }
        }

    }
}
