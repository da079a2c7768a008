/*
 * Robolectric tests that each build one piece of the app directly and assert one rule it keeps:
 * database and text persistence, Parcel and JSON conversion of a Recording, filtering in the
 * Recorder, the stored user id, and per-finger note tracking. Most checks compare toString forms
 * rather than single fields, so they also depend on each class's toString. The events field is the
 * shared fixture: a PLAY at 0 and a STOP at 1500 of pitch 62, held in the fixed-size list that
 * Arrays.asList returns.
 */
package com.landavan.zampona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Parcel;
import android.view.MotionEvent;

import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.EventType;
import com.landavan.zampona.model.NoteInfo;
import com.landavan.zampona.persistence.DatabaseHelper;
import com.landavan.zampona.persistence.Recording;
import com.landavan.zampona.persistence.SequencePersister;
import com.landavan.zampona.recording.Recorder;
import com.landavan.zampona.util.Rectangle;
import com.landavan.zampona.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that recording, keeping, sharing and playing rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Event> events = Arrays.asList(new Event(EventType.PLAY, 0, 62), new Event(EventType.STOP, 1500, 62));

    @Test
    public void aSavedRecordingComesBackFromANewHelper() {
        Recording saved = new Recording("Song", events, 2500);
        // Two separate helpers are used so the row must really be in the database and not just
        // held by one helper object; get(0) relies on the saved row being the first in the table.
        new DatabaseHelper(context).getRecordingDao().create(saved);
        Recording loaded = new DatabaseHelper(context).getRecordingDao().queryForAll().get(0);
        assertEquals(saved.toString(), loaded.toString());
        assertEquals(events.toString(), loaded.getSequence().toString());
    }

    @Test
    public void sequencesAreKeptAsOneLinePerEvent() throws Exception {
        SequencePersister persister = SequencePersister.getSingleton();
        // Each event becomes time,TYPE,pitch, with lines joined by a newline and no trailing one.
        // An empty list gives the empty string, and the empty string reads back as an empty list
        // rather than as one blank event.
        assertEquals("0,PLAY,62\n1500,STOP,62", persister.javaToSqlArg(null, events));
        assertEquals(events.toString(), persister.sqlArgToJava(null, "0,PLAY,62\n1500,STOP,62", 0).toString());
        assertEquals("", persister.javaToSqlArg(null, new ArrayList<Event>()));
        assertTrue(persister.sqlArgToJava(null, "", 0).isEmpty());
    }

    @Test
    public void recordingsAndEventsGoThroughAParcel() {
        // The last three arguments are the guid, the timestamp and the server id, and the round
        // trip must keep the server id "42" and the timestamp.
        Recording recording = new Recording(7, "Song", events, 2500, "guid-1", new java.util.Date(1000), "42");
        Parcel parcel = Parcel.obtain();
        recording.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, because writing left the
        // position at the end of the data.
        parcel.setDataPosition(0);
        Recording back = Recording.CREATOR.createFromParcel(parcel);
        assertEquals(recording.toString(), back.toString());
        assertEquals(events.toString(), back.getSequence().toString());
        assertEquals("42", back.getServerId());
        assertEquals(recording.getTimestamp(), back.getTimestamp());
    }

    @Test
    public void theUploadedJsonCountsInSeconds() throws Exception {
        // Date(1999) gives timestamp 1, so the timestamp is in whole seconds and is cut off, not
        // rounded. Length 2500 becomes 2.5, and the STOP at 1500 becomes time 1.5 with its type in
        // lower case.
        JSONObject json = new Recording(7, "Song", events, 2500, "guid-1", new java.util.Date(1999), null).toJson();
        assertEquals(2.5, json.getDouble("length"), 0);
        assertEquals(1, json.getLong("timestamp"));
        assertEquals("{\"event\":\"stop\",\"pitch\":62,\"time\":1.5}", json.getJSONArray("sequence").get(1).toString());
    }

    @Test
    public void theRecorderKeepsOnlyRealStartsAndStops() {
        Recorder recorder = new Recorder(context);
        // stop(64) has no matching play, the second play(62) repeats a playing note, and the
        // second stop(62) repeats a stopped one, so all three must be dropped, leaving one PLAY
        // followed by one STOP.
        recorder.stop(64);
        recorder.play(62);
        recorder.play(62);
        recorder.stop(62);
        recorder.stop(62);
        List<Event> sequence = recorder.createRecording().getSequence();
        assertEquals(2, sequence.size());
        assertEquals(EventType.PLAY, sequence.get(0).getType());
        assertEquals(EventType.STOP, sequence.get(1).getType());
    }

    @Test
    public void theUserIdIsMadeOnceAndKeptInTheSettings() {
        String id = Util.uniqueUserId(context);
        assertNotNull(id);
        // The second call must return the id stored under Settings.UNIQUE_ID instead of making a
        // new one.
        assertEquals(id, Util.uniqueUserId(context));
        assertEquals(id, context.getSharedPreferences(Settings.PREFS_NAME, 0).getString(Settings.UNIQUE_ID, null));
    }

    @Test
    public void eachFingerPlaysItsOwnNote() {
        final List<String> heard = new ArrayList<String>();
        List<NoteInfo> notes = Arrays.asList(
                new NoteInfo("D4", 62, new Rectangle(0, 0, 10, 10), new PointF(5, 5)),
                new NoteInfo("E4", 64, new Rectangle(20, 0, 10, 10), new PointF(25, 5)));
        TouchController controller = new TouchController(notes, new TouchControllerListener() {
            @Override
            public void onTouchStart(NoteInfo note, float pressure) {
                heard.add("start " + note.getName());
            }

            @Override
            public void onTouchEnd(NoteInfo note) {
                heard.add("end " + note.getName());
            }
        });
        // The view is twice the note space.
        Matrix viewToNotes = new Matrix();
        // With the 0.5 scale, the fingers at view (10,10) and (50,10) land on (5,5) and (25,5),
        // the points given for D4 and E4.
        viewToNotes.setScale(0.5f, 0.5f);
        // The second finger gets pointer id 1, while the first keeps the default id 0.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10; at[0].y = 10; at[0].pressure = 1;
        at[1].x = 50; at[1].y = 10; at[1].pressure = 1;

        controller.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0), viewToNotes);
        // POINTER_DOWN with index 1 shifted in puts the second finger down, which starts E4.
        controller.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0), viewToNotes);
        // POINTER_UP with no index shifted in refers to pointer index 0, so only the first finger
        // lifts: D4 ends and E4 keeps playing.
        controller.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0), viewToNotes);
        assertEquals(Arrays.asList("start D4", "start E4", "end D4"), heard);
    }
}
