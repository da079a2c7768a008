/*
 * Runs MainActivity under Robolectric. Before each test the activity is set up and the work held
 * by the paused executor from freshStart is run, so the sounds are loaded. The tests then touch
 * the overlay at note-space points and check the played pitches, the glowing spots, a saved
 * recording, the settings toggles and the menu targets. They read private overlay fields by
 * reflection and the synth log through TestSupport.logged.
 */
package com.landavan.zampona;

import static android.os.Looper.getMainLooper;
import static com.landavan.zampona.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.landavan.zampona.persistence.Recording;
import com.landavan.zampona.sound.PCMSample;
import com.landavan.zampona.sound.SynthManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private TouchesOverlayView overlay;

    @Before
    public void start() {
        TestSupport.forgetSounds();
        // The executor is paused, so background work queued during onCreate waits until
        // runBackground.
        PausedExecutorService background = TestSupport.freshStart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.runBackground(background);
        overlay = (TouchesOverlayView) activity.findViewById(R.id.touchesOverlay);
    }

    @Test
    public void startShowsTheInstrumentAndLoadsTheSounds() {
        assertNotNull(((ImageView) activity.findViewById(R.id.instrumentImage)).getDrawable());
        assertFalse(SynthManager.needsInit());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no synth failure alert
        List<?> labels = ReflectionHelpers.getField(overlay, "labels");
        // One label per note of the Standard17 layout.
        assertEquals(17, labels.size());
        // Both switches start on, which the settings test then turns off.
        assertTrue(overlay.isShowLabels() && overlay.isShowTouches());
    }

    /**
     * Sends a touch at a point of note space, as the overlay's view sees it.
     */
    private void touch(int action, float noteX, float noteY) {
        // The overlay transform maps note space to view pixels, the reverse of viewToNotes. The
        // activity therefore maps the point back to the same note coordinates.
        float[] point = {noteX, noteY};
        overlay.getTransform().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // Sent through dispatchTouchEvent, so it reaches the activity's OnTouchListener as a real
        // touch would.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], point[1], 0));
    }

    @Test
    public void touchesPlayAndStopTheirNotesWithAGlowingSpot() {
        // A live view of the overlay's spots keyed by pitch, so later reads see each change.
        Map<Integer, ?> spots = ReflectionHelpers.getField(overlay, "touches");
        touch(MotionEvent.ACTION_DOWN, 117.2f, 163.0f); // G4, 67
        assertEquals(Arrays.asList(67), Arrays.asList(spots.keySet().toArray()));
        // A move onto another note within one gesture ends G4 and starts B4. The log below shows
        // 67 stopping before 71 plays.
        touch(MotionEvent.ACTION_MOVE, 118.5f, 210.7f); // B4, 71
        assertEquals(Arrays.asList(71), Arrays.asList(spots.keySet().toArray()));
        touch(MotionEvent.ACTION_UP, 118.5f, 210.7f);
        assertTrue(spots.isEmpty());
        assertEquals(Arrays.asList("Playing 67", "Stopping 67", "Playing 71", "Stopping 71"),
                logged(PCMSample.class.getName()));
    }

    @Test
    public void recordingTwoNotesSavesOneRecording() {
        activity.findViewById(R.id.recordButton).performClick();
        View pane = activity.findViewById(R.id.recordingPane);
        assertEquals(View.VISIBLE, pane.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 117.2f, 163.0f);
        touch(MotionEvent.ACTION_UP, 117.2f, 163.0f);
        touch(MotionEvent.ACTION_DOWN, 52.4f, 90.5f); // D4, 62
        // Lets a second of main-looper time pass while D4 is held, so the timer task runs during
        // the recording.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, 52.4f, 90.5f);
        activity.findViewById(R.id.stopRecordingButton).performClick();
        // One second is enough for the 500 ms fade to end and the pane to be hidden.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.INVISIBLE, pane.getVisibility());
        List<Recording> saved = activity.getHelper().getRecordingDao().queryForAll();
        assertEquals(1, saved.size());
        // The last number of each event is set to 0 before comparing, so only order, type and
        // pitch are checked.
        assertEquals("[Event[PLAY,67,0], Event[STOP,67,0], Event[PLAY,62,0], Event[STOP,62,0]]",
                saved.get(0).getSequence().toString().replaceAll(",\\d+]", ",0]"));
    }

    @Test
    public void settingsDialogSwitchesAreKeptAndReachTheOverlay() {
        shadowOf(activity).clickMenuItem(R.id.settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each click flips a checkbox that began checked, which fires the shared listener that
        // saves and applies.
        dialog.findViewById(R.id.settingGlowingTouches).performClick();
        dialog.findViewById(R.id.settingNoteLabels).performClick();

        // A new Settings reads the stored values, showing the toggles were saved and not only held
        // in memory.
        Settings settings = new Settings(activity, new com.landavan.zampona.util.Analytics(activity));
        assertFalse(settings.isGlowingTouches());
        assertFalse(settings.isShowNoteLabels());
        assertFalse(overlay.isShowTouches());
        assertFalse(overlay.isShowLabels());
    }

    @Test
    public void menuOpensTheLibraryAndHelp() {
        shadowOf(activity).clickMenuItem(R.id.recordings);
        Intent library = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingListActivity.class.getName(), library.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    }
}
