/*
 * Extends the upload task so that, once the upload returns a server ID, it fills an HTML email
 * body with the recording's title and a link built from that ID, then opens a chooser for a mailto
 * intent. The superclass onPostExecute runs first: it stores the ID, starts the ping and closes
 * the progress dialog. When the result is null, nothing beyond that happens here.
 */
package com.landavan.zampona.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.landavan.zampona.R;
import com.landavan.zampona.util.Analytics;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Task for sharing a recording by email.
 * 
 */
public class RecordingShareEmailTask extends UploadRecordingTask {

	public final static String MEDIUM_NAME = "Email";
	private final Context context;
	private final ShareRecording recording;
	private final Analytics analytics;
	
	public RecordingShareEmailTask(Context context, ShareRecording recording) {
		super(context, recording, MEDIUM_NAME);
		this.context = context;
		this.recording = recording;
		analytics = new Analytics(context);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			// This fallback body keeps both placeholders, so the replacements below still give a
			// usable message when the raw template can't be read.
			String emailContent = "{TITLE} - {LINK}";
			InputStream template = context.getResources().openRawResource(R.raw.recording_email);
			try {
				emailContent = IOUtils.toString(template);
			} catch (IOException e) {
				analytics.trackException("Load recording email template", e);
			} finally {
				// The template stream is closed whether or not reading it succeeded.
				IOUtils.closeQuietly(template);
			}
			emailContent = emailContent.replace("{TITLE}", recording.getTitle());
			emailContent = emailContent.replace("{LINK}", "http://flute-site.example/emails/r" + recording.getServerId());
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I recorded a song for you with my Zampoña app");
		    // The body is parsed as HTML, so the template can carry markup.
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailContent));
	        context.startActivity(Intent.createChooser(emailIntent, "Email your song"));
	        // Finish
	        analytics.trackSocial("Email", "Send", "Recording:" + recording.getServerId());
	        analytics.trackEvent("Sharing", "Email", "Complete", 0l);
		}
	}
}
