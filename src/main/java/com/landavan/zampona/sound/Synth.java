/*
 * Builds a map from integer pitch to PCMSample from a JSON object whose "data" entries name a
 * pitch and give its loop-in and loop-out points. Each listed sample is loaded from assets and
 * tries to create its own track in a shared TrackPool. Pitches in the fill range with no file get
 * derived samples that reuse an earlier sample's data at a scaled rate. playNote and stopNote look
 * samples up by pitch, and preloadNotes gives tracks to chosen pitches and trims the pool.
 */
package com.landavan.zampona.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.landavan.zampona.util.Analytics;
import com.landavan.zampona.util.SimpleIterable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Synth
{
    private static final String TAG = Synth.class.getName();
	@SuppressLint("UseSparseArrays")
    private final Map<Integer, PCMSample> samples = new HashMap<Integer, PCMSample>();
    private final TrackPool trackPool = new TrackPool();

    
    public void load(Context context, JSONObject synthInfo)
			throws JSONException, IOException, WaveDecoderException
	{
		JSONObject data = synthInfo.getJSONObject("data");
		Analytics analytics = new Analytics(context);

		for (String pitchName : new SimpleIterable<String>(data.keys()))
		{
			int pitch = Integer.parseInt(pitchName);
			JSONArray loopPoints = data.getJSONArray(pitchName);

			AudioSampleLoader loader = new AudioSampleLoader(
					context, pitch, loopPoints.getInt(0), loopPoints.getInt(1));
			try
			{
				PCMSample newSample = loader.loadSample(trackPool);
				samples.put(pitch, newSample);
				// Passing false means a failed track creation here does not take a track from a
				// sample loaded earlier.
				newSample.preload(false);
			}
			catch (FileNotFoundException ex)
			{
				Log.w(TAG, "File not found for pitch " + pitch);
			}
			catch (IOException ex)
			{
				Log.e(TAG, "Failed to load audio sample for pitch " + pitch, ex);
				analytics.trackException("Synth.load", ex);
			}
		}

		// parent starts at 62 and moves to each loaded pitch the loop meets. Missing pitches below
		// the first loaded one therefore derive from 62, and later ones derive from the last
		// loaded pitch below them.
		int parent = 62;
		for (int i = 52; i < 91; i++)
		{
			if (samples.containsKey(i))
			{
				parent = i;
			}
			else
			{
				// Ratio for a difference in semitones: with parent 60 and i 62, 2^(2/12) is about
				// 1.122; with parent 62 and i 52, 2^(-10/12) is about 0.561.
				float relPitch = (float) Math.pow(2, (i - parent) / 12.0);
				PCMSample newSample = new PCMSample(samples.get(parent), String.valueOf(i), relPitch);
				samples.put(i, newSample);
			}
		}

		Log.i(TAG, trackPool.size() + " available samples: " + trackPool);
		analytics.trackEvent("Synth", "Init", String.valueOf(trackPool.size()), trackPool.size());

		// Tracks are only added when createAudioTrack succeeds, so an empty pool means no sample
		// can sound.
		if (trackPool.isEmpty())
		{
			throw new RuntimeException("Could not create any audio tracks !");
		}
	}


    /**
     * The pitch must have been loaded or derived; otherwise get returns null and the play call
     * throws NullPointerException.
     */
    public void playNote(int pitch, float pressure)
    {
        PCMSample sample = samples.get(pitch);
        sample.play(pressure);
    }
    
    public void stopNote(int pitch)
    {
        samples.get(pitch).stop();
    }

    /**
     * Preloads notes into the available {@link TrackPool} and shrinks the
     * pool to the number of requested samples.
     */
    public void preloadNotes(Collection<Integer> pitches) {
        Log.d(TAG, "Before preloadNotes: " + trackPool.size() + " available samples: " + trackPool);
        Set<PCMSample> matches = new HashSet<PCMSample>();
        for (int pitch: pitches) {
            matches.add(samples.get(pitch));
        }
        // Moving the requested samples to the tail means reduceToSize, which removes from the
        // head, takes and releases other samples' tracks first.
        trackPool.prefer(matches);
        for (PCMSample sample : matches) {
            sample.preload();
        }
        trackPool.reduceToSize(matches.size());
        Log.d(TAG, "After preloadNotes: " + trackPool.size() + " available samples: " + trackPool);
    }
}
