/*
 * Wraps one Google Analytics tracker that the whole process shares. The first Analytics
 * constructed creates it, and every later instance reuses it. Debuggable builds send their data to
 * the sandbox account. The constructor also installs a crash reporter for uncaught exceptions,
 * once per process. The track methods forward to the shared tracker. trackException first reduces
 * an exception to its root cause and top stack frame.
 */
package com.landavan.zampona.util;

import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;
import com.landavan.zampona.Consts;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Analytics {

	public static final String CATEGORY_UI 			= "UI";
	public static final String CATEGORY_RECORDING 	= "Recording";
	public static final String CATEGORY_SHARING 	= "Sharing";
	public static final String CATEGORY_PURCHASE 	= "Purchase";
	
    private static final String TAG = Analytics.class.getName();

    /**
     * Both statics are assigned only inside the constructor's synchronized block, so every
     * instance method runs after they have been set.
     */
    private static GoogleAnalytics instance;
    private static Tracker tracker;
    
    /**
     * Kept separate from the tracker check, so the handler swap happens at most once even when
     * constructors race.
     */
    private static final AtomicBoolean reporterInstalled = new AtomicBoolean();
    
    public Analytics(Context ctx) {

    	// Locks on the class so that two threads constructing at the same moment cannot each
    	// create a tracker.
    	synchronized(Analytics.class) {
	    	if (tracker == null) {
	    		instance = GoogleAnalytics.getInstance(ctx.getApplicationContext());
	
	        	String trackingAccount = Consts.TRACKING_ACCOUNT;
	        	// A debuggable build switches to the sandbox account, so test traffic stays out of
	        	// the production data.
	        	if (Util.isDebuggable(ctx.getApplicationContext())) {
	        		Log.i(TAG, "Running in debug mode");
	        		trackingAccount = Consts.SANDBOX_TRACKING_ACCOUNT;
	        	}
	        	
	    		tracker = instance.getTracker(trackingAccount);
	    		// Sets the dispatch period on the global service manager, so it affects every
	    		// tracker.
	    		GAServiceManager.getInstance().setDispatchPeriod(Consts.TRACKING_DISPATCH_INTERVAL);
	    		instance.setDefaultTracker(tracker);
	    	}
    	}
    	
    	// The default handler serves every thread, so the crash reporter is installed once. It wraps
    	// the handler already in place, so that handler still runs after the crash is reported.
    	if (reporterInstalled.compareAndSet(false, true)) {
    		ExceptionReporter newHandler = new ExceptionReporter(
    			    tracker, 
    			    GAServiceManager.getInstance(), 
    			    Thread.getDefaultUncaughtExceptionHandler(),
    			    ctx);
    		Thread.setDefaultUncaughtExceptionHandler(newHandler);
    	}
    }

    public void trackEvent(String category, String action, String label, long value) {
    	tracker.sendEvent(category, action, label, value);
    }
    
    public void trackPageView(String name) {
    	tracker.sendView(name);
    }
    
    public void trackTiming(String category, long ms, String name, String label) {
    	tracker.sendTiming(category, ms, name, label);
    }
    
    public void trackException(String action, Throwable e) {
    	// getRootCause can yield null for an exception that has no cause, so e itself is used
    	// then.
    	Throwable cause = ExceptionUtils.getRootCause(e);
    	if (cause == null) cause = e;
    	
    	// getStackFrames puts the header line at index 0 and the first "at ..." frame at index 1,
    	// giving text such as "java.io.IOException: disk full || at a.B.c(B.java:10)".
    	String msg = cause.getClass().getName() + ": " + ExceptionUtils.getMessage(cause);
    	String[] trace = ExceptionUtils.getStackFrames(cause);
    	if (trace.length > 1) {
    		msg += " || " + (trace[1] != null ? trace[1].trim() : "");
    	}
    	
    	try {
	    	// The original e is sent, not its root cause, and false marks the report as non-fatal.
	    	tracker.sendException(msg, e, false);
    	}
    	catch (Exception reportFailure) {
    		// A failure here is only logged, so a caller reporting from its own catch block never
    		// gets a second exception.
    		Log.e(TAG, "Exception reporting failed!", reportFailure);
    	}
    }
    
    public void trackSocial(String network, String action, String target) {
    	tracker.sendSocial(network, action, target);
    }
    
    public void trackTransaction(Transaction transaction) {
    	tracker.sendTransaction(transaction);
    }

}
