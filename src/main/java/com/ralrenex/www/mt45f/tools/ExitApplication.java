package com.ralrenex.www.mt45f.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens: logout closes the ones added with addLogout (the screens that need the
 * device link), exit closes every screen added.
 */
public class ExitApplication {
    /**
     * Created on first use. getInstance is synchronized so two threads cannot create two
     * instances.
     */
    private static ExitApplication sInstance;
    private final List<Activity> activityList = new ArrayList<>();
    private final List<Activity> logoutList = new ArrayList<>();

    public static synchronized ExitApplication getInstance() {
        if (sInstance == null) {
            sInstance = new ExitApplication();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void addLogout(Activity activity) {
        logoutList.add(activity);
    }

    public void logout() {
        for (Activity activity : logoutList) {
            activity.finish();
        }
        // Clearing drops the finished screens, so a later logout does not finish them again.
        logoutList.clear();
    }

    public void exit() {
        // The device-link screens are closed and cleared first, then every screen from
        // addActivity.
        logout();
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
