/*
 * Builds Analytics on the test application and checks that it installs an ExceptionReporter as the
 * default uncaught handler. It then checks that an event and a wrapped exception each become one
 * hit logged under the analytics tag, in that order.
 */
package com.landavan.zampona.util;

import static com.landavan.zampona.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.analytics.tracking.android.ExceptionReporter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsAndExceptionsReachTheTracker() {
        Analytics analytics = new Analytics(RuntimeEnvironment.getApplication());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);

        analytics.trackEvent("Sharing", "Email", "Start", 3);
        analytics.trackException("Upload", new RuntimeException("wrapped", new IllegalStateException("root")));
        List<String> hits = logged("GoogleAnalytics");
        assertEquals("UA-00000000-1 event: category=Sharing, action=Email, label=Start, value=3", hits.get(0));
        // The exception hit names the root cause rather than its RuntimeException wrapper. Only
        // the start is compared, since the stack lines that follow vary.
        assertTrue(hits.get(1), hits.get(1).startsWith("UA-00000000-1 exception: description="
                + "java.lang.IllegalStateException: IllegalStateException: root || at com.landavan.zampona.util.AnalyticsTest."));
    }
}
