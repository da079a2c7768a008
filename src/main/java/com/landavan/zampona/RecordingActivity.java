/*
 * Shows one recording passed in through the launching intent and lets the user rename, play,
 * delete or share it. Title edits are written back through the recording DAO on every change.
 * Delete removes the row and closes the screen. The two share buttons hand the recording to an
 * email task or a Facebook task, each with a fresh ShareRecording wrapper. Playback pairs a
 * RecordPlayer with a progress dialog: play() shows the dialog and starts the player, a Runnable
 * posted on the Handler polls the position, and stop() tears down the dialog, the polling and the
 * player together.
 */
package com.landavan.zampona;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.landavan.zampona.persistence.DatabaseHelper;
import com.landavan.zampona.persistence.Recording;
import com.landavan.zampona.recording.RecordPlayer;
import com.landavan.zampona.share.RecordingShareEmailTask;
import com.landavan.zampona.share.RecordingShareFacebookTask;
import com.landavan.zampona.share.ShareRecording;
import com.landavan.zampona.sound.Synth;
import com.landavan.zampona.sound.SynthManager;
import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.UIUtil;

public class RecordingActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * Extra key under which callers put a Parcelable Recording; onCreate reads it and uses it
     * without a null check, so the extra must be present.
     */
    public static final String INTENT_KEY_RECORDING = "RECORDING";

    private static final String TAG = RecordingActivity.class.getName();

    private Recording recording;
    private EditText recordingTitle;
    private Button playButton;
    private Button deleteButton;
    private Button facebookButton;
    private Button emailButton;
    private Synth synth;
    /**
     * Replaced with a new instance on every play-button click and null until the first click,
     * which is why onPause checks it before stopping.
     */
    private RecordPlayer recordPlayer;
    /**
     * Created with the activity on the main thread, so updateTimeTask runs on the UI thread and
     * may touch the dialog directly.
     */
    private Handler handler = new Handler();
    /**
     * A new dialog is built on each play(); stop() dismisses whichever one is current.
     */
    private ProgressDialog playDialog;
    private Analytics analytics;

    protected static final String MEDIUM_EMAIL = "Email";
    protected static final String MEDIUM_FACEBOOK = "Facebook";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording);
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        UIUtil.enableActionBarBackButton(this);

        analytics = new Analytics(this);

        new LoadResourcesTask(this).executeIfNeeded();

        recording = getIntent().getParcelableExtra(INTENT_KEY_RECORDING);
        recordingTitle = (EditText) findViewById(R.id.recordingTitle);
        playButton = (Button) findViewById(R.id.playButton);
        emailButton = (Button) findViewById(R.id.emailButton);
        facebookButton = (Button) findViewById(R.id.facebookButton);
        deleteButton = (Button) findViewById(R.id.deleteButton);

        recordingTitle.setText(recording.getTitle());
        recordingTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every keystroke, so each character typed causes a database update of
                // the whole recording.
                recording.setTitle(editable.toString());
                getHelper().getRecordingDao().update(recording);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The playing check below is made on the freshly created player.
                initRecordPlayer();
                if (recordPlayer.isPlaying()) {
                    stop();
                } else {
                    play();
                    // Only the start of playback is tracked; stopping through this button sends no
                    // event.
                    analytics.trackEvent("Recording", "Play", "", 0);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFacebookShare();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analytics.trackEvent("Sharing", "Email", "Start", 0);
                new RecordingShareEmailTask(RecordingActivity.this, getShareRecording()).execute(recording);
            }
        });

        synth = SynthManager.getSynthAutoInit(this);

        analytics.trackPageView("Recording");
    }

    private ShareRecording getShareRecording() {
        return new ShareRecording(recording, getHelper().getRecordingDao());
    }

    protected void initRecordPlayer() {
        recordPlayer = new RecordPlayer(synth, recording);
    }

    private void play() {
        playDialog = new ProgressDialog(RecordingActivity.this);
        playDialog.setTitle(R.string.playDialogTitle);
        playDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key cancels the dialog, which also dismisses it and so reaches the dismiss
        // listener below.
        playDialog.setCancelable(true);
        playDialog.setMessage(recording.getTitle());
        String buttonTitle = getResources().getString(R.string.stop);
        // Every way the dialog closes, whether the stop button, the back key or stop() itself,
        // ends up here, keeping the player and the dialog in step.
        playDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stop();
            }
        });
        // A null Message gives the button no action of its own. AlertDialog buttons dismiss the
        // dialog after a click, and the dismiss listener above then stops playback.
        playDialog.setButton(AlertDialog.BUTTON_NEGATIVE, buttonTitle, (Message) null);
        // The maximum is the recording length truncated to int; updatePlaybackUI later feeds
        // getPosition into this same bar.
        playDialog.setMax((int) recording.getLength());
        playDialog.show();
        UIUtil.hideProgressDialogNumbers(playDialog);

        recordPlayer.play();

        // Clearing pending posts first keeps a repeated play from running two polling loops at
        // once.
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 200);
    }

    private void stop() {
        if (playDialog != null) {
            UIUtil.dismissSafely(playDialog);
        }
        // Removing the callbacks ends the polling loop even when the dialog was never shown.
        handler.removeCallbacks(updateTimeTask);
        recordPlayer.stop();
    }

    /**
     * Polls every 250 ms while the player reports it is playing. Once it stops reporting that,
     * stop() closes the dialog at the natural end of the recording.
     */
    private final Runnable updateTimeTask = new Runnable() {
        public void run() {
            if (recordPlayer.isPlaying()) {
                updatePlaybackUI();
                handler.postDelayed(updateTimeTask, 250);
            } else {
                stop();
            }
        }
    };

    private void updatePlaybackUI() {
        playDialog.setProgress((int) recordPlayer.getPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps audio and the polling loop from running while the screen is
        // hidden.
        if (recordPlayer != null) {
            stop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return UIUtil.backToActivity(this, RecordingListActivity.class);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.delete_recording_title)
                .setMessage(R.string.delete_recording_message)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the recording read from the intent; the list screen re-queries
                        // on resume, so the row is gone when the user returns there.
                        getHelper().getRecordingDao().delete(recording);
                        analytics.trackEvent("Recording", "Delete", "", 0);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    protected void startFacebookShare() {
        analytics.trackEvent("Sharing", "Facebook", "Start", 0);
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            // Passing true lets the SDK show its login UI. The callback can fire for several state
            // changes, and sharing continues only when the session reports it is opened.
            Session.openActiveSession(this, true, new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    Log.i(TAG, "Facebook session state changed: " + state.name());
                    if (session.isOpened()) {
                        analytics.trackEvent("Sharing", "Facebook", "Login", 0);
                        Log.i("TAG", "Session opened");
                        continueFacebookShare(session);
                    }
                }
            });
        } else {
            continueFacebookShare(session);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the login UI to the active session so it can finish opening and
        // fire the callback above.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    private void continueFacebookShare(Session session) {
        new RecordingShareFacebookTask(this, getShareRecording(), session).execute(recording);
    }
}
