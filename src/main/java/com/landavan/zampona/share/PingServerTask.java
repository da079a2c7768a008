/*
 * Tells the server that a recording was shared. It lowers the running thread to background
 * priority, issues a GET that carries the recording's server ID, and logs the response body or the
 * failure.
 */
package com.landavan.zampona.share;

import android.util.Log;

import com.landavan.zampona.model.IRecording;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Background task that pings the server to let it know we shared a recording.
 * 
 */
public class PingServerTask implements Runnable {

	private static final String TAG = PingServerTask.class.getName();
	private final IRecording recording;

	public PingServerTask(IRecording recording) {
		this.recording = recording;
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		String url = "http://www.flute-site.example/pingUpload?r=" + recording.getServerId();
		try {
			// An IOException from opening the connection or reading the body is only logged.
			// Nothing is retried or passed back to whoever started the thread.
			String result = IOUtils.toString(new URL(url).openStream());
			Log.i(TAG, "Ping result: " + result);
		} catch (IOException e) {
			Log.e(TAG, "Ping request failed", e);
		}
	}
}
