/*
 * Builds the playing screen and ties its parts together. It reads the active instrument's JSON
 * layout into notes and overlay labels. It then routes overlay touches through TouchController,
 * whose start and end callbacks drive the synth, the recorder while one exists, and the glowing
 * spots. A layout listener fits the image's pixel space into the overlay and keeps viewToNotes as
 * its inverse, so touches reach TouchController in note space. The recorder field is the recording
 * state, and the timer reads it; sound loading runs in LoadResourcesTask and preloads the notes'
 * pitches once the synth is ready.
 */
package com.landavan.zampona;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.landavan.zampona.billing.IabHelper;
import com.landavan.zampona.billing.IabResult;
import com.landavan.zampona.billing.Purchase;
import com.landavan.zampona.extension.Instrument;
import com.landavan.zampona.instruments.Standard17;
import com.landavan.zampona.model.NoteInfo;
import com.landavan.zampona.persistence.DatabaseHelper;
import com.landavan.zampona.recording.Recorder;
import com.landavan.zampona.sound.SynthManager;
import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.HideViewAfterAnimation;
import com.landavan.zampona.util.PurchaseCache;
import com.landavan.zampona.util.Rectangle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instrument: touching its pipes plays them. Recordings start and stop here, and the menu
 * leads to the library, help and settings.
 */
public class MainActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    /**
     * Created on the thread that builds the activity, so updateTimerTask runs there and may set
     * the timer text.
     */
    private final Handler handler = new Handler();
    /**
     * Maps view pixels to note space; the inverse of the overlay's transform.
     */
    private final Matrix viewToNotes = new Matrix();
    /**
     * Filled once by loadLayout and shared by reference with TouchController, then read again to
     * preload pitches after loading.
     */
    private final List<NoteInfo> notes = new ArrayList<NoteInfo>();

    private Instrument activeInstrument;
    private TouchesOverlayView touchesOverlay;
    private TouchController touchController;
    private Settings settings;
    private Analytics analytics;
    private IabHelper iabHelper;
    /**
     * Null when not recording. startRecording sets it, stopRecording clears it, and both touch
     * callbacks check it before forwarding a pitch.
     */
    private Recorder recorder;
    private View recordingPane;
    private TextView recordingTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The volume keys adjust the music stream, the stream the notes are heard on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        analytics = new Analytics(this);
        settings = new Settings(this, analytics);
        activeInstrument = new Standard17(this);

        // Final so the layout listener can read the image's intrinsic size each time the overlay
        // is laid out.
        final Drawable image = activeInstrument.getImage();
        ((ImageView) findViewById(R.id.instrumentImage)).setImageDrawable(image);
        touchesOverlay = (TouchesOverlayView) findViewById(R.id.touchesOverlay);
        // Must run after touchesOverlay is found, since it hands the labels to it, and fills notes
        // before TouchController gets the list.
        loadLayout();
        applySettings();
        touchController = new TouchController(notes, new TouchControllerListener() {
            @Override
            public void onTouchStart(NoteInfo note, float pressure) {
                // The touch listener forwards events only once needsInit is false, so the synth is
                // already set up when this runs.
                SynthManager.getSynthNoAutoInit().playNote(note.getPitch(), pressure);
                if (recorder != null) {
                    recorder.play(note.getPitch());
                }
                // The spot is placed at the note's center, not under the finger, and is keyed by
                // pitch so onTouchEnd can remove it.
                touchesOverlay.addTouch(note.getPitch(), note.getCenter().x, note.getCenter().y);
                touchesOverlay.invalidate();
            }

            @Override
            public void onTouchEnd(NoteInfo note) {
                SynthManager.getSynthNoAutoInit().stopNote(note.getPitch());
                if (recorder != null) {
                    recorder.stop(note.getPitch());
                }
                touchesOverlay.removeTouch(note.getPitch());
                touchesOverlay.invalidate();
            }
        });

        // The image is fit into the view as the ImageView's default fitCenter does, and the
        // overlay's transform follows the same fit.
        touchesOverlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: a 400x800 image in an 800x800 overlay scales by min(800/400, 800/800) =
                // 1 and is centered with a 200 px left offset. A view point x = 300 therefore maps
                // back to note x = 100.
                touchesOverlay.getTransform().setRectToRect(
                        new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight()),
                        new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
                // Recomputed on every layout change, so touches keep matching the notes after the
                // view is resized.
                touchesOverlay.getTransform().invert(viewToNotes);
                touchesOverlay.invalidate();
            }
        });
        touchesOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Until the sounds have loaded there is nothing to play.
                if (!SynthManager.needsInit()) {
                    touchController.onTouch(event, viewToNotes);
                }
                // Returning true even while sounds load keeps the overlay as the target for the
                // rest of the gesture.
                return true;
            }
        });

        recordingPane = findViewById(R.id.recordingPane);
        recordingTimer = (TextView) findViewById(R.id.recordingTimer);
        findViewById(R.id.recordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecording();
            }
        });
        findViewById(R.id.stopRecordingButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecording();
            }
        });

        iabHelper = new IabHelper(this);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Nothing waits for it: ItemPurchaseRequest retries until the helper is set up.
            }
        });
        findViewById(R.id.buyModelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is labelled with the instrument id, while the purchase itself uses the
                // instrument's SKU.
                analytics.trackEvent(Analytics.CATEGORY_PURCHASE, "Start", activeInstrument.getId(), 0);
                new ItemPurchaseRequest(MainActivity.this, analytics, iabHelper, activeInstrument,
                        purchaseFinishedListener).execute();
            }
        });

        // Runs the sound loading off the main thread. onPostExecute checks needsInit again, so
        // nothing is preloaded if loading left the synth unset.
        new LoadResourcesTask(this) {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (!SynthManager.needsInit()) {
                    List<Integer> pitches = new ArrayList<Integer>();
                    for (NoteInfo note : notes) {
                        pitches.add(note.getPitch());
                    }
                    SynthManager.getSynthNoAutoInit().preloadNotes(pitches);
                }
            }
        }.executeIfNeeded();

        analytics.trackPageView("Main");
    }

    /**
     * Reads the notes of the active instrument and their labels.
     */
    private void loadLayout() {
        // The labels are built alongside the notes, one for each note in the same order, and the
        // overlay receives them in a single call.
        List<TouchesOverlayView.LabelInfo> labels = new ArrayList<TouchesOverlayView.LabelInfo>();
        try {
            // Coordinates are in the image's pixel space, the same space the overlay transform
            // maps from.
            JSONArray jsonNotes = activeInstrument.getLayout().getJSONArray("notes");
            for (int i = 0; i < jsonNotes.length(); i++) {
                JSONObject note = jsonNotes.getJSONObject(i);
                JSONArray rect = note.getJSONArray("rect");
                JSONArray center = note.getJSONArray("center");
                JSONArray labelPos = note.getJSONArray("labelPos");
                // Each note needs name, pitch, rect, center and labelPos, or a JSONException is
                // thrown. rect is read as left, top, width, height.
                notes.add(new NoteInfo(note.getString("name"), note.getInt("pitch"),
                        new Rectangle((float) rect.getDouble(0), (float) rect.getDouble(1),
                                (float) rect.getDouble(2), (float) rect.getDouble(3)),
                        new PointF((float) center.getDouble(0), (float) center.getDouble(1))));
                labels.add(new TouchesOverlayView.LabelInfo((float) labelPos.getDouble(0),
                        (float) labelPos.getDouble(1), note.getString("name")));
            }
        } catch (JSONException e) {
            // On a JSONException the loop stops, yet the notes and labels read before it are still
            // used.
            analytics.trackException("MainActivity/loadLayout", e);
        }
        // Runs even after an exception, so the overlay gets whatever labels were read, possibly
        // none.
        touchesOverlay.setLabels(labels);
    }

    /**
     * Called at startup and after each checkbox change, so the overlay always shows the current
     * saved values.
     */
    private void applySettings() {
        touchesOverlay.setShowTouches(settings.isGlowingTouches());
        touchesOverlay.setShowLabels(settings.isShowNoteLabels());
        touchesOverlay.invalidate();
    }

    private void startRecording() {
        recorder = new Recorder(this);
        // Stops a fade-out still running from the last stop, so the pane appears at once.
        recordingPane.clearAnimation();
        recordingPane.setVisibility(View.VISIBLE);
        // The first tick is posted at once and then repeats every 500 ms until stopRecording
        // removes it.
        handler.post(updateTimerTask);
        analytics.trackEvent(Analytics.CATEGORY_RECORDING, "Start", "", 0);
    }

    private void stopRecording() {
        // The pane stays on screen while it fades out, so stop can be pressed again.
        if (recorder == null) {
            return;
        }
        // Removed before recorder is set to null, because the runnable reads recorder and would
        // fail on a later tick.
        handler.removeCallbacks(updateTimerTask);
        // A recording with no events is dropped without a database row.
        if (!recorder.isEmpty()) {
            // Written through the RuntimeExceptionDao on the main thread, so a database error
            // surfaces as an unchecked exception here.
            getHelper().getRecordingDao().create(recorder.createRecording());
            analytics.trackEvent(Analytics.CATEGORY_RECORDING, "Save", "", 0);
        }
        // From here on, touches no longer reach a recorder.
        recorder = null;
        // Fades from full to no opacity over 500 ms, and HideViewAfterAnimation hides the pane
        // when the fade ends.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new HideViewAfterAnimation(recordingPane));
        recordingPane.startAnimation(fadeOut);
    }

    /**
     * Shows the time recorded so far as mm:ss, twice a second while recording.
     */
    private final Runnable updateTimerTask = new Runnable() {
        // Integer division drops the milliseconds. For example, 125500 ms gives 125 s and shows
        // "02:05".
        public void run() {
            long seconds = recorder.getElapsedMilliseconds() / 1000;
            // Minutes are not capped at 59: 6000 s shows "100:00". %02d only pads to two digits.
            recordingTimer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            // Reposts itself, so the loop ends only when stopRecording removes the callback.
            handler.postDelayed(updateTimerTask, 500);
        }
    };

    /**
     * A finished purchase is kept; an unpaid answer changes nothing.
     */
    private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failure, including an unpaid answer, only logs the message and stores nothing.
            if (result.isFailure()) {
                analytics.trackEvent(Analytics.CATEGORY_PURCHASE, "Failed", result.getMessage(), 0);
                return;
            }
            new PurchaseCache(MainActivity.this).storePurchase(purchase);
            analytics.trackEvent(Analytics.CATEGORY_PURCHASE, "Complete", purchase.getSku(), 0);
        }
    };

    private void showSettings() {
        // Inflated without a parent, since AlertDialog.Builder.setView attaches it.
        View view = getLayoutInflater().inflate(R.layout.settings_dialog, null);
        CheckBox glowingTouches = (CheckBox) view.findViewById(R.id.settingGlowingTouches);
        CheckBox noteLabels = (CheckBox) view.findViewById(R.id.settingNoteLabels);
        // The checkboxes are set before the listener is attached, so showing the saved state
        // writes nothing back.
        glowingTouches.setChecked(settings.isGlowingTouches());
        noteLabels.setChecked(settings.isShowNoteLabels());
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Any id other than the glowing-touches box is taken as the labels box, and only
                // these two share the listener.
                if (button.getId() == R.id.settingGlowingTouches) {
                    settings.setGlowingTouches(checked);
                } else {
                    settings.setShowNoteLabels(checked);
                }
                // Each toggle is saved and applied at once, which is why the dialog's button only
                // closes it.
                applySettings();
            }
        };
        glowingTouches.setOnCheckedChangeListener(listener);
        noteLabels.setOnCheckedChangeListener(listener);
        // The positive button has no listener and simply dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings)
                .setView(view)
                .setPositiveButton(R.string.dismiss, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known ids return true as handled, and others fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.recordings:
                startActivity(new Intent(this, RecordingListActivity.class));
                return true;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.settings:
                showSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
