/*
 * Builds HelpActivity under Robolectric and checks three things. The WebView loads the bundled
 * help page, that asset has content, and the home item starts MainActivity with CLEAR_TOP.
 */
package com.landavan.zampona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheBundledPageAndGoesHome() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView webView = (WebView) help.findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/help.html", shadowOf(webView).getLastLoadedUrl());
        // read() returns -1 at end of file, so an empty help asset fails here.
        assertTrue(help.getAssets().open("html/help.html").read() > 0);

        shadowOf(help).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // With CLEAR_TOP, Android finishes any activities above an existing MainActivity instead
        // of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
