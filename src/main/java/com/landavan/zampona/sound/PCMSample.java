/*
 * Holds 16-bit PCM bytes and plays them through a static, looping AudioTrack whose playback rate
 * is the natural rate scaled by a pitch factor. Tracks are shared through a TrackPool:
 * createAudioTrack builds a track and registers this sample as its owner, and play, when the
 * sample has no track, takes one from an idle sample and refills it with this data. stop mutes at
 * once, and a timer thread later calls finishStop to pause, rewind and restore the track. play and
 * obtain complete a pending stop first. The playing flag, with whether a track is held, decides
 * isAvailable.
 */
package com.landavan.zampona.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A pitch-transformed PCM sound sample.
 */
public class PCMSample implements TrackPoolElement
{
    private static final String TAG = PCMSample.class.getName();
    private final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;

    private final TrackPool trackPool;
    private final int loopIn;
    private final int loopOut;
    /**
     * The sample rate from the WAV header. The track rate is this value times pitch, so 44100 at
     * pitch 1.5 gives 66150.
     */
    private final int naturalRate;
    private final String name;
    /**
     * Samples made by the derived-sample constructor hold the same array reference as their
     * parent.
     */
    private byte[] data;
    private float pitch = 1;
    private boolean playing = false;
    private boolean stopping = false;
    private AudioTrack audioTrack;

    
    /**
     * Builds a derived sample from the parent's pool, loop points, bytes and rate, with its own
     * pitch factor. It gets no track here; it gets one on preload or play.
     */
    public PCMSample(PCMSample parent, String name, float pitch)
    {
        this.trackPool = parent.trackPool;
        this.loopIn = parent.loopIn;
        this.loopOut = parent.loopOut;
        this.data = parent.data;
        this.naturalRate = parent.naturalRate;
        this.name = name;
        this.pitch = pitch;
    }

    
    /**
     * The rate is read before the data because readWavPcm continues reading the stream where the
     * header parsing stopped.
     */
    public PCMSample(TrackPool trackPool, String name, WaveReader waveReader, int loopIn, int loopOut) throws IOException
    {
        this.trackPool = trackPool;
        this.name = name;
        this.loopIn = loopIn;
        this.loopOut = loopOut;
    	this.naturalRate = waveReader.getRate();
        this.data = waveReader.readWavPcm();
    }

    /**
     * Does nothing if a track is already held. Synth.load passes false, so a failed creation there
     * leaves this sample without a track instead of taking another sample's track.
     */
    public void preload(boolean shouldAcquire)
    {
        if (audioTrack == null)
        {
            createAudioTrack();
            if (audioTrack == null
                    && shouldAcquire)
            {
                acquireAudioTrack();
            }
        }
    }

    
    public void preload()
    {
        preload(true);
    }


    /**
     * Plays and pauses the track right after filling it so it is primed. If setLoopPoints or play
     * throws IllegalStateException, the track is released and left null, so callers fall back to
     * the pool. Only a successful track registers this sample in the pool.
     */
    private void createAudioTrack()
    {
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                naturalRate,
                CHANNEL_CONFIGURATION,
                AudioFormat.ENCODING_PCM_16BIT,
                data.length * 2,
                AudioTrack.MODE_STATIC);

        audioTrack.write(data, 0, data.length);
        try
        {
            audioTrack.setLoopPoints(loopIn, loopOut, 255);
            audioTrack.play();
            audioTrack.pause();
        }
        catch (IllegalStateException ex)
        {
            audioTrack.release();
            audioTrack = null;
            return;
        }

        // The track was built at naturalRate, so it only needs adjusting when the factor is not 1.
        if (pitch != 1)
        {
            audioTrack.setPlaybackRate((int) (naturalRate * pitch));
        }

        trackPool.add(this);
    }
    
    
    /**
     * A pending stop is finished first so the track is paused, rewound and unmuted before it
     * restarts. If there is no track and the pool has none free, the call only logs an error.
     */
    public void play(float pressure)
    {
        if (stopping)
        {
            finishStop();
        }

        if (audioTrack == null
                && !acquireAudioTrack())
        {
            Log.e(TAG, "Failed to acquire a track for " + this);
        }
        else
        {
            audioTrack.play();
            // The flag is set only on the first play, so repeated calls while sounding log once.
            if (!playing)
            {
                Log.d(TAG, "Playing " + name);
                playing = true;
            }
        }
    }

    
    /**
     * Stops this sample: mutes it at once and pauses and rewinds the track
     * 100ms later.
     * 
     * NOTE: Does not actually free the audiotrack.
     */
    public void stop()
    {
        // Only acts while playing. The volume drops to zero at once so the sound cuts immediately,
        // while the pause and rewind wait 100 ms on a new Timer thread.
        if (playing)
        {
            audioTrack.setStereoVolume(0, 0);
            Timer stopTimer = new Timer();
            // Flags change before the timer is scheduled. If play or obtain runs during the delay,
            // it finishes the stop itself, and the later timer call then finds stopping false and
            // does nothing.
            stopping = true;
            playing = false;

            //noinspection MagicNumber
            stopTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    finishStop();
                }
            }, 100);

            Log.d(TAG, "Stopping " + name);
        }
    }

    
    public float getPitch()
    {
        return pitch;
    }

    
    /**
     * With no track held, the new factor is applied later, when a track is created or acquired.
     */
    public void setPitch(float pitch)
    {
        this.pitch = pitch;
        if (audioTrack != null)
        {
            audioTrack.setPlaybackRate((int) (naturalRate * pitch));
        }
    }

    
    /**
     * Synchronized and guarded by the stopping flag, so the timer thread and a caller cannot both
     * run the reset. Restoring volume 1 undoes the mute from stop.
     */
    private synchronized void finishStop()
    {
        if (stopping)
        {
            audioTrack.pause();
            audioTrack.setPlaybackHeadPosition(0);
            audioTrack.setLoopPoints(loopIn, loopOut, 255);
            audioTrack.setStereoVolume(1, 1);
            stopping = false;
        }
    }

    /**
     * Returns true if this sample owns an {@link AudioTrack} and is not
     * currently playing.
     */
    @Override
    public boolean isAvailable()
    {
        return (audioTrack != null && !playing);
    }

    /**
     * Returns the {@link AudioTrack} that this sample owns and frees this
     * sample's reference to it.
     */
    @Override
    public AudioTrack obtain()
    {
        // A pending stop is completed so the handed-over track is paused, rewound and audible.
        // Clearing the reference means this sample must acquire a track again before playing.
        AudioTrack result = this.audioTrack;
        if (playing || stopping)
        {
            finishStop();
            playing = false;
        }
        this.audioTrack = null;
        return result;
    }

    /**
     * Ask the {@link TrackPool} for a new {@link AudioTrack}; once the track is
     * obtained, write audio data; returns false if no track was created
     */
    private boolean acquireAudioTrack()
    {
        Log.d(TAG, "Acquire audio track");
        boolean result = false;
        // On success the pool makes this sample the owner at its tail. The track still holds
        // another sample's data, so it is rewritten here.
        audioTrack = trackPool.acquire(this);
        if (audioTrack != null)
        {
            audioTrack.write(data, 0, data.length);
            audioTrack.setLoopPoints(loopIn, loopOut, 255);
            // The rate is set every time, because the previous owner may have used a different
            // rate or pitch.
            audioTrack.setPlaybackRate((int) (naturalRate * pitch));
            result = true;
        }
        else
        {
            Log.e(TAG, "Failed to obtain a new audio track; All tracks are probably busy");
        }
        return result;

    }
    
    
    @Override
    public String toString()
    {
        return "PCMSample<" + name + ">";
    }
}
