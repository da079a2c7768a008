/*
 * Turns raw MotionEvents into note start and end callbacks for a list of notes laid out as
 * rectangles. onTouch maps each relevant pointer through the supplied matrix into note
 * coordinates, keyed by pointer id. It then either updates which note each finger is over or
 * releases the fingers that lifted. activeNotes holds the note each finger is pressing, so a
 * finger sliding between notes ends the old note and starts the new one. With multi-touch off,
 * only the one finger remembered in lastTouch is passed on until an end event clears it.
 */
package com.landavan.zampona;

import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.landavan.zampona.model.NoteInfo;
import com.landavan.zampona.util.Rectangle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchController {

    private static final String TAG = TouchController.class.getName();

    private final List<NoteInfo> notes;
    private final TouchControllerListener listener;

    private boolean enableMultiTouch = true;

    /**
     * Maps a pointer id, as a string, to the note that finger is pressing; a finger over no note
     * has no entry.
     */
    private final Map<String, NoteInfo> activeNotes = new HashMap<String, NoteInfo>();
    /**
     * Pointer id followed in single-touch mode; null means the next finger seen is adopted.
     */
    private String lastTouch = null;

    public TouchController(List<NoteInfo> notes, TouchControllerListener listener) {
        this.notes = notes;
        this.listener = listener;
    }

    public boolean isEnableMultiTouch() {
        return enableMultiTouch;
    }

    public void setEnableMultiTouch(boolean enableMultiTouch) {
        this.enableMultiTouch = enableMultiTouch;
    }

    public static class TouchInfo {

        private final float x;
        private final float y;
        private final float pressure;

        public TouchInfo(float x, float y, float pressure) {
            this.x = x;
            this.y = y;
            this.pressure = pressure;
        }
    }

    /**
     * Returns the first note in list order whose rectangle contains the point, edges included: for
     * a rectangle at left 10 with width 20, both x 10 and x 30 match. Overlapping notes resolve to
     * the earlier one, and null means no note matched.
     */
    protected NoteInfo findNote(float left, float top) {
        NoteInfo candidate = null;
        for (NoteInfo candNote : notes) {
            Rectangle rect = candNote.getRect();
            if (rect.getLeft() <= left && rect.getTop() <= top
                    && rect.getLeft() + rect.getWidth() >= left && rect.getTop() + rect.getHeight() >= top) {
                candidate = candNote;
                break;
            }
        }
        return candidate;
    }

    protected Map<String,TouchInfo> getTouches(MotionEvent event, Matrix matrix) {
        Map<String,TouchInfo> touches = new HashMap<String, TouchInfo>();
        int[] pointerIndexes;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // For a secondary pointer going up or down, only the pointer that changed is
                // reported; its index sits in the bits above the action mask.
                pointerIndexes = new int[]{ event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT };
                break;
            default:
                // All other actions report every pointer in the event.
                pointerIndexes = new int[ event.getPointerCount() ];
                for (int pointer = 0; pointer < event.getPointerCount(); pointer++) {
                    pointerIndexes[pointer] = pointer;
                }
        }
        for (int pointer : pointerIndexes) {
            float[] points = new float[]{event.getX(pointer), event.getY(pointer)};
            // Maps from view coordinates into the space of the note rectangles before hit testing.
            matrix.mapPoints(points);
            touches.put(String.valueOf(event.getPointerId(pointer)),
                    new TouchInfo(points[0], points[1], event.getPressure(pointer)));
        }
        // In single-touch mode the map is cut to one entry: the tracked finger if it is present,
        // or, when none is tracked, whichever id the HashMap yields first, which then becomes
        // tracked. If the tracked finger is not in this event, the result is empty.
        if (!isEnableMultiTouch()) {
            Map<String,TouchInfo> firstFinger = new HashMap<String, TouchInfo>();
            for (String fingerId : touches.keySet()) {
                if (lastTouch == null || lastTouch.equals(fingerId)) {
                    lastTouch = fingerId;
                    firstFinger.put(fingerId, touches.get(fingerId));
                    break;
                }
            }
            touches = firstFinger;
        }
        return touches;
    }

    /**
     * A finger that was pressing a different note, or now presses none, sends onTouchEnd for the
     * old note; a finger over no note loses its entry. onTouchStart fires on every event over a
     * note, repeats on the same note included, so the listener must accept duplicate starts.
     */
    private void windowTouchMove(Map<String, ? extends TouchInfo> touches) {
        for (String fingerId : touches.keySet()) {
            TouchInfo touch = touches.get(fingerId);
            NoteInfo candNote = findNote(touch.x, touch.y);
            if (activeNotes.containsKey(fingerId)) {
                if (!activeNotes.get(fingerId).equals(candNote)) {
                    listener.onTouchEnd(activeNotes.get(fingerId));
                }
                if (candNote == null) {
                    activeNotes.remove(fingerId);
                }
            }
            if (candNote != null) {
                listener.onTouchStart(candNote, touch.pressure);
                activeNotes.put(fingerId, candNote);
            }
        }
    }

    /**
     * lastTouch is cleared only when the map has at least one entry.
     */
    private void windowTouchEnd(Map<String, ? extends TouchInfo> touches) {
        for (String fingerId : touches.keySet()) {
            if (activeNotes.containsKey(fingerId)) {
                listener.onTouchEnd(activeNotes.get(fingerId));
                activeNotes.remove(fingerId);
            }
            resetLastTouch();
        }
    }

    protected void resetLastTouch() {
        lastTouch = null;
    }

    public void onTouch(MotionEvent event, Matrix matrix) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                Map<String,TouchInfo> touches = getTouches(event, matrix);
                windowTouchMove(touches);
                break;
            // A cancel reaches getTouches' default branch, so every pointer in that event has its
            // note ended.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                touches = getTouches(event, matrix);
                windowTouchEnd(touches);
                break;
            default:
                Log.w(TAG, "Unknown touch event type: " + (event.getAction() & MotionEvent.ACTION_MASK));
                Log.i(TAG, "Event: " + event);
        }
    }
}
