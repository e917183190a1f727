package com.util.Page;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the open screens by name, so one screen can close another one (exit(name)) or all of them
 * when the app quits (exit()). A screen added again under the same name replaces the older entry.
 */
public class PageViews {

    private static PageViews instance;

    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    private PageViews() {
    }

    public static synchronized PageViews getInstance() {
        if (instance == null) {
            instance = new PageViews();
        }
        return instance;
    }

    public void addActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    /**
     * Finishes the screen stored under name, if there is one, and forgets it.
     */
    public void exit(String name) {
        Activity activity = activities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every stored screen and empties the list.
     */
    public void exit() {
        List<Activity> list = new ArrayList<Activity>(activities.values());
        activities.clear();
        for (Activity activity : list) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
