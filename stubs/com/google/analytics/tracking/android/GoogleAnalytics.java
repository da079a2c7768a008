/*
 * Stand-in for the Google Analytics v2 Android SDK, which no registry serves: it keeps the
 * trackers that util.Analytics asks for. The hits themselves go to the Android log (see Tracker).
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setDefaultTracker(Tracker tracker) {
        // Only util.Analytics' own tracker is ever used, so there is nothing to fall back on.
    }
}
