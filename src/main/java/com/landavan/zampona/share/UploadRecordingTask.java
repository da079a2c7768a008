package com.landavan.zampona.share;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.landavan.zampona.R;
import com.landavan.zampona.persistence.Recording;
import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.UIUtil;
import com.landavan.zampona.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that uploads a recording to the server.
 * 
 * doInBackground() returns the server ID of the recording (if successful)
 * 
 */
public class UploadRecordingTask extends AsyncTask<Recording, Void, String> {

	private static final String TAG = UploadRecordingTask.class.getName();
	private final Context context;
	private final ShareRecording recording;
	private final ProgressDialog dialog;
	private final Analytics analytics;
	private final String medium;

	/**
	 * Creates a task to upload a recording.
	 * 
	 * @param context
	 *            The activity's context in which the upload was initiated.
	 * @param medium
	 *            The channel through which the upload was initiated. Want it or
	 *            not, it will get reported through analytics.
	 */
	public UploadRecordingTask(Context context, ShareRecording recording, String medium) {
		this.context = context;
		analytics = new Analytics(context);
		this.recording = recording;
		dialog = new ProgressDialog(context);
		this.medium = medium;
	}

	@Override
	protected void onPreExecute() {
		dialog.setMessage(context.getResources().getString(
				R.string.preparingRecording));
		dialog.show();
	}

	/**
	 * Send the recording to the server as a JSON object and return the
	 * ID the server assigned to it.
	 */
	protected String doInBackground(Recording... recordings) {
		// Only the first recording is used, so the task must be executed with at least one.
		Recording recording = recordings[0];
		String guid = recording.getGuid(); // make sure GUID is initialized
		String url = "https://flute-backend.example/recordings/" + guid;
		String clientId = "android " + Util.getAppVersion(context);
		String youtubeCred = ""; // For possible upload to youtube
		
		// Initial capacity only; the list grows to hold all five fields.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Content
		try {
			nameValuePairs.add(new BasicNameValuePair("content", recording
					.toJson().toString()));
		} catch (JSONException e) {
			analytics.trackException("Serialize recording", e);
			// Returning null makes onPostExecute show the failure dialog.
			return null;
		}
		nameValuePairs.add(new BasicNameValuePair("user", Util
				.uniqueUserId(context)));
		nameValuePairs.add(new BasicNameValuePair("email", ""));
		nameValuePairs.add(new BasicNameValuePair("client", clientId));
		nameValuePairs.add(new BasicNameValuePair("utbe", youtubeCred));

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			// Java always supports UTF-8, so this catch is not expected to run.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			analytics.trackException("Encode request", e);
			return null;
		}

		// Log that we are uploading this recording
		analytics.trackEvent("Recording", "Upload", medium, 0L);
		long startTime = new Date().getTime();
		String id = null;
		// Make HTTP request
		try {
			HttpResponse response = httpclient.execute(httppost);
			// Only 200 counts as success. Any other status is reported as a failure.
			if (response.getStatusLine().getStatusCode() == 200) {
				analytics.trackEvent("Recording", "Uploaded", medium, 0L);
				// The time is taken before the body is read. The int cast holds elapsed
				// milliseconds up to about 24 days.
				int deltaMS = (int) (new Date().getTime() - startTime);
				analytics.trackTiming("Upload Recording", deltaMS, "Successful", "");
				try {
					JSONObject answer = new JSONObject(IOUtils.toString(response
							.getEntity().getContent()));
					// toString() accepts the id as either a JSON string or a number. A missing id
					// throws JSONException and is reported as a parse failure.
					id = answer.get("id").toString();
					Log.i(TAG, "New recording id: " + id);
				} catch (JSONException e) {
					// id stays null, so the caller sees a failed upload.
					reportError("JSON Parsing failed " + e.getMessage(), startTime);
				}
			} else {
				reportError("HTTP " + response.getStatusLine().getStatusCode() +
						": " + response.getStatusLine().getReasonPhrase(), startTime);
			}
		} catch (IOException e) {
			reportError("IOException: " + e.getMessage(), startTime);
		}
		return id;
	}

	// Close the dialog and update the recording in the DB with the id
	protected void onPostExecute(final String result) {
		// The server ID is stored and persisted before the ping starts, because the ping URL is
		// built from it.
		if (result != null) {
			recording.setServerId(result);
			recording.persist();
			// Ping the server
			Thread pinger = new Thread(new PingServerTask(recording));
			pinger.start();
		}
		// The progress dialog is dismissed on both paths before any failure alert appears.
		UIUtil.dismissSafely(dialog);
		if (result == null) {
			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle("Sharing failed");
			dialog.setMessage("Please check your internet connection and try again. If the problem persists, please contact support@flute-site.example");
			dialog.show();
		}
	}

	private void reportError(String error, long startTime) {
		int deltaMS = (int) (new Date().getTime() - startTime);
		analytics.trackTiming("Upload Recording", deltaMS, "Failed", error);
		analytics.trackEvent("Recording", "Upload Failed", error, 0L);
		Log.e("Upload failed: ", error);
	}
}
