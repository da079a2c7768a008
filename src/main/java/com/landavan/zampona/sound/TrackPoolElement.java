package com.landavan.zampona.sound;

import android.media.AudioTrack;

/**
 * An element of a {@link TrackPool} that may own an {@link AudioTrack}. When
 * it no longer wishes to own a track, an element must release its reference
 * to the track (via {@link #obtain()}).
 */
public interface TrackPoolElement
{
    /**
     * Return true if this pool element is ready to give up its AudioTrack for
     * another sound.
     */
    boolean isAvailable();
    
    /**
     * Claim ownership of the AudioTrack that this element has been holding so
     * that the track can be assigned to another element.
     * <p>
     * Implementers should do their best to leave the track in a state where it
     * can still be used after this call.
     *
     * @return The {@link AudioTrack} from which the element is freeing itself.
     */
    AudioTrack obtain();
}
