package com.landavan.zampona.recording;

import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.IRecording;
import com.landavan.zampona.sound.Synth;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays a recording. Use stop/play methods to stop/start playback.
 * 
 */
public class RecordPlayer {
	
	// Object enforcing linearizability (modifications come from various
	// timer tasks, but summing, subracting etc is done by the
	// main thread).
	private AtomicInteger remainingTimers = new AtomicInteger(0);
	/**
	 * Guarded by the synth lock: both the timer tasks and stop() touch it only inside synchronized
	 * (synth).
	 */
	private final Set<Integer> playingNotes = new HashSet<Integer>();
	private long startTime = 0;
	private final Synth synth;
	private final IRecording recording;
	private Timer timer;
	
	public RecordPlayer(Synth synth, IRecording recording) {
		this.synth = synth;
		this.recording = recording;
	}
	
	public void play() {
		// First, make sure we stop any previous stuff
        stop();
		
		// Fill up the timer list
        timer = new Timer();
		// Counted before scheduling: an event due at once can run before the loop ends.
		remainingTimers.set(recording.getSequence().size());
		for (Event event : recording.getSequence()) {
			PlaybackEventTask task = new PlaybackEventTask(event);
			// Event times are delays in milliseconds from this call; a negative time makes
			// Timer.schedule throw.
			timer.schedule(task, event.getTime());
		}
		
		// Position is measured from here, after all tasks are scheduled.
		startTime = System.nanoTime();
	}
	
	public long getPosition() {
		// Example: 2,500,000,000 ns elapsed gives 2500 ms.
		long elapsed = System.nanoTime() - startTime;
		return elapsed / 1000000;
	}
	
	public synchronized void stop() {
		// With no tasks left there are no notes to stop; only a timer that ran to its end is
		// cancelled, so its thread ends and repeated stops do nothing more.
		if (remainingTimers.get() > 0) {
			// Stop all tasks so they don't get active anymore
			// Note some threads can still be running, we might lose the
			// race condition for them.
			timer.cancel();
			// Stop any note from the tasks that could have been executed
			synchronized (synth) {
				for (int pitch : playingNotes) {
					synth.stopNote(pitch);
				}
				playingNotes.clear();
			}
			// Finished
			remainingTimers.set(0);
		} else if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Determine if the player is in the middle of playing a recording (this does not mean that the 
	 * synth is making any sound, just that there are more notes to play).
	 */
	public boolean isPlaying() {
		return remainingTimers.get() > 0;
	}

	private class PlaybackEventTask extends TimerTask {
		private final Event event;
		
		public PlaybackEventTask(Event event) {
			super();
			this.event = event;
		}
		
		@Override
		public void run() {
			// Place events in the synth. Note this can be interrupted at any time by
			// the parent thread cancelling: it can just not be the final task.
			synchronized (synth) {
				switch (event.getType()) {
				case PLAY :
					synth.playNote(event.getPitch(), 1.0f);
					playingNotes.add(event.getPitch());
					break;
				case STOP :
					synth.stopNote(event.getPitch());
					playingNotes.remove(event.getPitch());
					break;
				}
				// Every event counts, whatever its type, so isPlaying() turns false once the last
				// scheduled event has run.
				remainingTimers.decrementAndGet();
			}
		}
	}
}
