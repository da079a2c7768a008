/*
 * After a successful upload, opens a Facebook feed dialog. It is filled with the recording's
 * title, a fixed caption and description, the share URL for the facebook medium and a picture. The
 * dialog's outcome is then reported through analytics. The caller supplies the Session used to
 * build the dialog. The superclass onPostExecute stores the server ID and closes the progress
 * dialog before anything here runs.
 */
package com.landavan.zampona.share;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.landavan.zampona.model.IRecording;
import com.landavan.zampona.util.Analytics;

public class RecordingShareFacebookTask extends UploadRecordingTask {

	public final static String MEDIUM_NAME = "Facebook";
	
	private final Context context;
	private final IRecording recording;
	private final Session session;
	private final Analytics analytics;
	
	public RecordingShareFacebookTask(Context context, ShareRecording recording, Session session) {
		super(context, recording, MEDIUM_NAME);
		this.context = context;
		this.recording = recording;
		this.session = session;
		analytics = new Analytics(context);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Upload failed: there is nothing to link to
		if (result == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("name", recording.getTitle());
		params.putString("caption", "Enjoy my new Zampoña recording!");
		params.putString("description", "I have recorded something new with Zampoña, the free pan flute app. Click on the link to listen :-)");
		params.putString("link", recording.getShareUrl("facebook"));
		params.putString("picture", "http://www.flute-site.example/static/images/zampona-fb.jpg");
		
		WebDialog feedDialog = (
			    new WebDialog.FeedDialogBuilder(context, session, params))
			    .setOnCompleteListener(new WebDialog.OnCompleteListener() {
			        @Override
			        public void onComplete(Bundle values,
			            FacebookException error) {
			        	// The bundle can be null, and then post_id counts as absent. Any post_id
			        	// means the post succeeded, whatever the error.
			        	String postedId = values != null? values.getString("post_id") : null;
			            boolean canceled = false;
			    		if (error != null) {
			    			if (error instanceof FacebookOperationCanceledException) {
			        			canceled = true;
			        		} else {
			        			// Only errors other than a cancellation are tracked as exceptions.
			        			// Such an error, with no post_id, falls through to the Fail event
			        			// below.
			        			analytics.trackException("Publish to facebook", error);
			        		}
			    		}
			    		if (postedId != null) {
		    				Toast.makeText(context, "Recording shared successfully", Toast.LENGTH_SHORT).show();
		    				analytics.trackSocial("Facebook", "Post", "Recording:" + recording.getServerId());
		    				analytics.trackEvent("Sharing", "Facebook", "Complete", 0l);
		    			} else if (values != null && values.isEmpty() || canceled) {
		    				analytics.trackEvent("Sharing", "Facebook", "Cancel", 0l);
		    			} else {
		    				analytics.trackEvent("Sharing", "Facebook", "Fail", 0l);
		    			}
			        }
			    })
			    .build();
		feedDialog.show();
	}
}
