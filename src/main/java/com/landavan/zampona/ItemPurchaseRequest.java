/*
 * Starts an in-app billing purchase flow for the active instrument's purchase. If launching
 * throws, it reposts itself on a Handler every 250 ms, up to 100 retries. It reports the first
 * failure, the final give-up and any later success to analytics.
 */
package com.landavan.zampona;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.landavan.zampona.billing.IabHelper;
import com.landavan.zampona.extension.Instrument;
import com.landavan.zampona.util.Analytics;

public class ItemPurchaseRequest implements Runnable {
	private static final int RC_BILLING_REQUEST = 10001;

	private static final String TAG = ItemPurchaseRequest.class.getName();

	private final Activity activity;
	private final Analytics analytics;
	private final IabHelper mHelper;
	private final Instrument activeInstrument;
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	/**
	 * Created on the first failure. While it is null, no failure has happened yet, so the
	 * exception analytics are sent only once.
	 */
	private Handler handler;
	private int count = 0;

	public ItemPurchaseRequest(Activity activity, Analytics analytics,
			IabHelper helper, Instrument activeInstrument, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {
		this.activity = activity;
		this.analytics = analytics;
		this.mHelper = helper;
		this.activeInstrument = activeInstrument;
		this.mPurchaseFinishedListener = mPurchaseFinishedListener;
	}

	@Override
	public void run() {
		try {
			mHelper.launchPurchaseFlow(activity,
					activeInstrument.getPurchase(), RC_BILLING_REQUEST,
					mPurchaseFinishedListener);
		} catch (Exception e) {
			Log.e(TAG, "Model purchase failed", e);
			if (handler == null) {
				// Only record it in the first time it happens
				analytics.trackException("PurchaseModel", e);
				analytics.trackEvent("Purchase", "Exception", activeInstrument.getId(),
						0L);
				handler = new Handler();
			}
			// The count goes 0 to 100 across retries, about 25 seconds in all. On the 101st failed
			// attempt it only records the give-up event and stops reposting.
			if (count < 100) {
				handler.postDelayed(this, 250L);
				count++;
			} else {
				analytics.trackEvent("Purchase", "Repeating Failure", activeInstrument.getId(),
						0L);
			}
			return;
		}

		// count is the number of retries made. A first-try success sends nothing, and success
		// after 3 retries reports 3.
		if (count > 0) {
			analytics.trackEvent("Purchase", "Delayed Success", "", count);
		}
	}

	/**
	 * Makes the first attempt on the caller's thread. The Handler, and so every retry, is bound to
	 * that same thread.
	 */
	public void execute() {
		this.run();
	}

}
