package com.landavan.zampona;

import com.landavan.zampona.model.NoteInfo;

/**
 * Callback interface for touch controller which notes are currently active.
 * May be multiple or none at all.
 */
public interface TouchControllerListener {

    /**
     * Called after touch or move event is over some note.
     * @param note hover note
     * @param pressure amount of pressure detected
     */
    void onTouchStart(NoteInfo note, float pressure);

    /**
     * If note was previously selected, it is now not
     * @param note previously selected note
     */
    void onTouchEnd(NoteInfo note);
}
