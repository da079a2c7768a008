/*
 * Reads and writes two display preferences in a private SharedPreferences file and logs each
 * change to analytics before saving it. Glowing touches is stored as an int (1 on, 0 off) and note
 * labels as a boolean; both default to on. The setters use commit, so the write has finished when
 * they return.
 */
package com.landavan.zampona;

import android.content.Context;
import android.content.SharedPreferences;

import com.landavan.zampona.util.Analytics;

/**
 * Application settings persistence api endpoint.
 */
public class Settings {

    private SharedPreferences sharedPreferences;
    private Analytics analytics;

    public static final String PREFS_NAME = "P_ZAMPONA";
    public static final String GLOWING_TOUCH_MODE = "S_GLOWING_TOUCHES";
    public static final String SHOW_NOTE_LABELS = "S_NOTE_LABELS";
    public static final String UNIQUE_ID = "S_UUID";

    public Settings(Context context, Analytics analytics) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.analytics = analytics;
    }

    public boolean isGlowingTouches() {
        // Any positive stored value counts as on, and a missing key reads as 1.
        return sharedPreferences.getInt(GLOWING_TOUCH_MODE, 1) > 0;
    }

    public void setGlowingTouches(boolean glowingTouches) {
        analytics.trackEvent("Settings", "Glowing Touches", glowingTouches ? "on" : "off", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GLOWING_TOUCH_MODE, glowingTouches ? 1 : 0);
        editor.commit();
    }

    public boolean isShowNoteLabels() {
        return sharedPreferences.getBoolean(SHOW_NOTE_LABELS, true);
    }

    public void setShowNoteLabels(boolean showNoteLabels) {
        analytics.trackEvent("Settings", "Note Labels", showNoteLabels ? "on" : "off", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_NOTE_LABELS, showNoteLabels);
        editor.commit();
    }
}
