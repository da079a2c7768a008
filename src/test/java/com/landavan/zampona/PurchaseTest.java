/*
 * Presses MainActivity's buy button against IabHelper's test switch. By default the answer is
 * unpaid and nothing is kept; with sellForTests(true) the model is bought and kept once per SKU. A
 * separate test shows that an ItemPurchaseRequest made before setup waits and retries instead of
 * giving up.
 */
package com.landavan.zampona;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.landavan.zampona.billing.IabHelper;
import com.landavan.zampona.billing.IabResult;
import com.landavan.zampona.billing.Purchase;
import com.landavan.zampona.instruments.Standard17;
import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.PurchaseCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private MainActivity activity;

    @Before
    public void start() {
        TestSupport.freshStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work queued on the main looper during startup before any test presses a button.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void unpaidAgain() {
        // The switch is static, so it is reset after each test to keep the next one on the unpaid
        // answer.
        IabHelper.sellForTests(false);
    }

    private void buy() {
        activity.findViewById(R.id.buyModelButton).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void buyingGetsTheUnpaidAnswerAndKeepsNothing() {
        buy();
        assertTrue(new PurchaseCache(activity).getPurchases().isEmpty());
    }

    @Test
    public void aSoldModelIsKeptOnceForItsSku() {
        IabHelper.sellForTests(true);
        buy();
        // A second purchase of the same model must not add a second entry.
        buy();
        List<Purchase> kept = new ArrayList<Purchase>(new PurchaseCache(activity).getPurchases());
        assertEquals(1, kept.size());
        assertEquals("org.zampona.model.standard17", kept.get(0).getSku());
    }

    @Test
    public void launchingBeforeSetupIsRetriedUntilTheHelperIsReady() {
        final List<IabResult> results = new ArrayList<IabResult>();
        // A new helper with no setup yet, unlike the activity's own.
        IabHelper helper = new IabHelper(activity);
        new ItemPurchaseRequest(activity, new Analytics(activity), helper, new Standard17(activity),
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        results.add(result);
                    }
                }).execute();
        // After 500 ms without setup the listener has still heard nothing, so the request has
        // neither launched nor failed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(results.isEmpty());

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        });
        // Once setup has run, the retry fires within 250 ms and reports the unpaid answer as a
        // failure.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1, results.size());
        assertTrue(results.get(0).isFailure());
    }
}
