/*
 * Saves two recordings and then drives the recording screens. It checks the list text, opening the
 * tapped row and the home item. It also checks that renames are saved on each edit, that deleting
 * asks first, and that playing sends the events to the synth and closes its dialog.
 */
package com.landavan.zampona;

import static android.os.Looper.getMainLooper;
import static com.landavan.zampona.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.EventType;
import com.landavan.zampona.persistence.DatabaseHelper;
import com.landavan.zampona.persistence.Recording;
import com.landavan.zampona.sound.PCMSample;
import com.landavan.zampona.sound.SynthManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordingScreensTest {

    private RuntimeExceptionDao<Recording, Integer> dao;
    private Recording first;
    private Recording second;

    @Before
    public void save() throws Exception {
        TestSupport.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        // The synth is set up here directly, so playback has sounds without the main screen.
        SynthManager.initSynth(context);
        dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getRecordingDao();
        // Durations are in milliseconds. 2500 ms truncates to 2 s and is listed as "00:02", and
        // 125500 ms is 125 s, listed as "02:05".
        first = new Recording("Morning", Arrays.asList(new Event(EventType.PLAY, 0, 62), new Event(EventType.STOP, 60, 62)), 2500);
        second = new Recording("Evening", Arrays.asList(new Event(EventType.PLAY, 0, 67)), 125500);
        dao.create(first);
        dao.create(second);
    }

    private RecordingActivity open(Recording recording) {
        // The recording travels as a Parcelable extra, as the list screen sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingActivity.class)
                .putExtra(RecordingActivity.INTENT_KEY_RECORDING, recording);
        return Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    @Test
    public void theListShowsEachRecordingAndOpensTheTappedOne() {
        RecordingListActivity list = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.recordingList);
        // With no view to reuse, getView builds a fresh row, and its text is title and duration.
        assertEquals("Morning (00:02)", ((TextView) listView.getAdapter().getView(0, null, listView)).getText());
        assertEquals("Evening (02:05)", ((TextView) listView.getAdapter().getView(1, null, listView)).getText());

        // Clicks position 1, the second saved recording.
        listView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), opened.getComponent().getClassName());
        Recording chosen = opened.getParcelableExtra(RecordingActivity.INTENT_KEY_RECORDING);
        // Compared by guid, since unparcelling yields a different object.
        assertEquals(second.getGuid(), chosen.getGuid());

        shadowOf(list).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlankTitleIsListedAsUnknown() {
        // A title of only a space counts as blank and is listed as "<unknown>".
        second.setTitle(" ");
        dao.update(second);
        RecordingListActivity list = Robolectric.buildActivity(RecordingListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.recordingList);
        assertEquals("<unknown> (02:05)", ((TextView) listView.getAdapter().getView(1, null, listView)).getText());
    }

    @Test
    public void renamingIsSavedAtEachEdit() {
        RecordingActivity screen = open(first);
        ((EditText) screen.findViewById(R.id.recordingTitle)).setText("Dawn");
        // Read back straight after setText with no save step, so each text change is written at
        // once.
        assertEquals("Dawn", dao.queryForSameId(first).getTitle());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Home both finishes the screen and starts the list.
        assertTrue(screen.isFinishing());
        assertEquals(RecordingListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirst() {
        RecordingActivity screen = open(first);
        screen.findViewById(R.id.deleteButton).performClick();
        // Cancelling leaves both rows and keeps the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, dao.countOf());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.deleteButton).performClick();
        // Confirming deletes this recording and closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, dao.countOf());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playDrivesTheSynthAndEndsByItself() throws Exception {
        RecordingActivity screen = open(first);
        screen.findViewById(R.id.playButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        Thread.sleep(300); // the player's timer plays the events in real time
        // Then runs what the player posted to the main looper, which includes closing the dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(dialog.isShowing());
        // Both events of the first recording reach the synth in order.
        assertEquals(Arrays.asList("Playing 62", "Stopping 62"), logged(PCMSample.class.getName()));
    }
}
