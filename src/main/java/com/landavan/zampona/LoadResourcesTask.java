/*
 * Loads the synth sounds in the background while a progress dialog that cannot be cancelled is
 * shown. Afterwards it dismisses the dialog and shows an alert if loading failed. A static flag
 * shared by all instances lets executeIfNeeded start the load at most once per process.
 */
package com.landavan.zampona;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landavan.zampona.sound.SynthManager;
import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.UIUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadResourcesTask extends AsyncTask<Void, Integer, Void> {

	private static final String TAG = LoadResourcesTask.class.getName();

	/**
	 * Static, so one flag covers every instance; executeIfNeeded sets it before starting.
	 */
	private static AtomicBoolean executed = new AtomicBoolean(false);

	private final Context context;
	private final ProgressDialog dialog;
	private boolean synthError = false;

	public LoadResourcesTask(Context context) {
		this.context = context;
		this.dialog = new ProgressDialog(context);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Catching Throwable also covers Errors, so any failure becomes an alert instead of a
			// crash.
			SynthManager.initSynth(context);
		} catch (Throwable e) {
			Log.e(TAG, "Failed loading notes json", e);
			new Analytics(context).trackException("LoadResourcesTask/initSynth", e);
			synthError = true;
		}
		// This is set even when loading failed, so a failed load is not started again.
		executed.set(true);
		return null;
	}

	@Override
	protected void onPreExecute() {
		this.dialog.setMessage(context.getResources().getString(
				R.string.loadingSounds));
		this.dialog.setCancelable(false);
		this.dialog.show();
	}

	@Override
	protected void onPostExecute(Void result) {
		UIUtil.dismissSafely(this.dialog);
		if (synthError) {
			new AlertDialog.Builder(context)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.synth_failure_title)
					.setMessage(R.string.synth_failure_message)
					.setPositiveButton(R.string.dismiss, null).show();
		}
	}

	public void executeIfNeeded() {
		// getAndSet tests and sets in one atomic step, so two callers cannot both start the task.
		if (!executed.getAndSet(true)) {
			execute();
		}
	}

}
