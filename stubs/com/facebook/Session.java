/*
 * Stand-in for the Facebook SDK 3's login session. Facebook can't be had here and sign-in
 * services are not rebuilt: opening the active session opens it at once, with no login screen,
 * and reports the new state to the callback, so that sharing goes on.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

    private static Session activeSession;

    private SessionState state;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        activeSession = session;
        session.state = SessionState.OPENED;
        callback.call(session, session.state, null);
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    /**
     * No login screen is ever started, so no result belongs to the session.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
