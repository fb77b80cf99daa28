/*
 * Holds one analytics Tracker for the whole process, created on first request. Screens get it
 * through getTracker or report a view through trackScreenView.
 */
package com.mitazo.app.analytics;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: it owns the one analytics tracker that every screen reports through.
 */
public class AnalyticsApplication extends Application {

    private Tracker tracker;

    /**
     * Creates the tracker on first use and returns the same one afterwards.
     */
    public synchronized Tracker getTracker() {
        // synchronized stops two threads from each creating a tracker on first use.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return tracker;
    }

    public void trackScreenView(Activity activity, String screenName) {
        Tracker t = getTracker();
        // The name is set on the shared tracker, so later hits from any screen carry it until
        // another name is set.
        t.setScreenName(screenName);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
