/*
 * Stand-in for the Google Analytics v2 Android SDK's dispatcher. The stand-in Tracker logs each
 * hit at once, so there is no queue to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return instance;
    }

    public void setDispatchPeriod(int dispatchPeriod) {
    }
}
