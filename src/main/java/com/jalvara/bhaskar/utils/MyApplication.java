/*
 * Keeps a static reference to the running Application, set in onCreate. It lazily makes one
 * analytics Tracker, through which screen views and events are sent.
 */
package com.jalvara.bhaskar.utils;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        // Returns null until onCreate has run.
        return mInstance;
    }

    public synchronized Tracker getGoogleAnalyticsTracker() {
        // Synchronized so that concurrent first calls share one tracker.
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void trackEvent(String category, String action, String label) {
        Tracker t = getGoogleAnalyticsTracker();
        // Category, action and label go into a single event hit.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
