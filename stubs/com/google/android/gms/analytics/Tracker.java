// Stand-in for the Google Analytics SDK tracker (not served by any registry here): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit; the SDK dispatches it.
     */
    public void send(Map<String, String> params) {
    }
}
