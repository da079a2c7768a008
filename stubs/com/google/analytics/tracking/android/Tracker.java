/*
 * Stand-in for the Google Analytics v2 Android SDK's tracker. No analytics server can be had, so
 * each hit is written, with its tracking id and all its fields, to the Android log under the tag
 * "GoogleAnalytics".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    private void send(String hitType, String fields) {
        Log.i(TAG, trackingId + " " + hitType + ": " + fields);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send("event", "category=" + category + ", action=" + action + ", label=" + label + ", value=" + value);
    }

    public void sendView(String appScreen) {
        send("appview", "screen=" + appScreen);
    }

    public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
        send("timing", "category=" + category + ", interval=" + intervalInMilliseconds + ", name=" + name
                + ", label=" + label);
    }

    public void sendException(String description, Throwable throwable, boolean fatal) {
        send("exception", "description=" + description + ", fatal=" + fatal + ", throwable=" + throwable);
    }

    public void sendSocial(String network, String action, String target) {
        send("social", "network=" + network + ", action=" + action + ", target=" + target);
    }

    public void sendTransaction(Transaction transaction) {
        send("transaction", String.valueOf(transaction));
    }
}
