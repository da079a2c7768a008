package com.landavan.zampona.recording;

import android.content.Context;
import android.text.format.DateUtils;

import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.EventType;
import com.landavan.zampona.persistence.Recording;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Records a sequence of notes. The designed way of using this class is 
 * get a reference to a new instance, {@link #play(int)} and {@link #stop(int)}
 * notes and then call {@link #createRecording()} to get the Recording. It must be
 * considered an error to try to play or stop or get results after createRecording has
 * been called (using the class as is):
 * That call should be put as the last one for the instance. 
 * 
 * Also note this class is not thread safe: calls cannot be mixed.
 * 
 */
public class Recorder {
	
	private final Context context;
	private final List<Event> events = new LinkedList<Event>();
	private final Set<Integer> activeNotes = new HashSet<Integer>();
	private final long startTime;
	
	public Recorder(Context context) {
		this.context = context;
		startTime = System.nanoTime();
	}
	
	public long getElapsedMilliseconds() {
		return (System.nanoTime() - startTime) / 1000000;
	}
	
	public void play(int pitch) {
		// A pitch already sounding is not recorded twice; only its first press counts.
		if (activeNotes.add(pitch)) {
			events.add(new Event(EventType.PLAY, getElapsedMilliseconds(), pitch));
		}
	}
	
	public void stop(int pitch) {
		// Stops for notes never played, or already stopped, are dropped, so a STOP always follows
		// a PLAY of the same pitch.
		if (activeNotes.remove(pitch)) {
			events.add(new Event(EventType.STOP, getElapsedMilliseconds(), pitch));
		}
	}
	
	public boolean isEmpty() {
		return events.size() == 0;
	}
	
	public Recording createRecording() {
		String title = DateUtils.formatDateTime(context, 
				new Date().getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | 
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
		// Length runs from construction to now, so silence after the last event is included; notes
		// still held get no STOP event.
		return new Recording(title, events, getElapsedMilliseconds());
	}
}
