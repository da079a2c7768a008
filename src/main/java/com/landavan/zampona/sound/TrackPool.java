package com.landavan.zampona.sound;

import android.media.AudioTrack;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Manages a pool of audio tracks.
 */
public class TrackPool
{
    /**
     * Queue order is reclaim order. acquire and reduceToSize take from the head, so elements near
     * the tail keep their tracks longest.
     */
    private Queue<TrackPoolElement> pool =
        new LinkedList<TrackPoolElement>();

    /**
     * Add a TrackPoolElement to the pool. The element must own an AudioTrack
     * at the time this method is called. The TrackPool will take ownership of
     * the AudioTrack that the element owns, allowing other elements to acquire
     * it later.
     */
    public void add(TrackPoolElement element)
    {
        pool.add(element);
    }

    
    /**
     * Gets an available {@link AudioTrack}, taking it from its current owner.
     * 
     * @param newOwner
     *            A new owner of the next available {@link AudioTrack}.
     * @return the track, or null if none is available
     */
    public AudioTrack acquire(TrackPoolElement newOwner)
    {
        TrackPoolElement freeElement = null;
        // The first available element from the head is taken; a playing sample is never chosen.
        for (TrackPoolElement tpe : pool)
        {
            if (tpe.isAvailable())
            {
                freeElement = tpe;
                break;
            }
        }

        AudioTrack result = null;
        if (freeElement != null)
        {
            result = freeElement.obtain();
            // The new owner goes to the tail, so the pool size stays the same and the latest
            // acquired track is reclaimed last.
            pool.remove(freeElement);
            pool.add(newOwner);
        }

        return result;
    }

    public boolean isEmpty()
    {
        return pool.isEmpty();
    }

    @Override
    public String toString()
    {
        return "TrackPool" + pool.toString();
    }

    /**
     * Makes the elements that are in the given collection the tail elements in
     * the pool, so that they wont be taken first by another call to
     * {@link #acquire}.
     */
    public void prefer(Collection<? extends TrackPoolElement> elements)
    {
        for (TrackPoolElement element : elements)
        {
            // Elements not in the pool are skipped rather than added.
            if (pool.contains(element))
            {
                pool.remove(element);
                pool.add(element);
            }
        }
    }

    /**
     * Reduce the number of elements in the pool to the given value. Any
     * {@link AudioTrack}s that are freed as a product of this action will be
     * released by this {@link TrackPool}.
     */
    public void reduceToSize(int size)
    {
        AudioTrack audioTrack;
        // Removes from the head. An element without a track just leaves the pool. A size at or
        // above the current size changes nothing.
        while (pool.size() > size)
        {
            TrackPoolElement headElement = pool.remove();
            audioTrack = headElement.obtain();
            if (audioTrack != null)
            {
                audioTrack.release();
            }
        }
    }

    public int size()
    {
        return pool.size();
    }
}
