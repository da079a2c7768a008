/*
 * Opens the WAV asset for one pitch, reads its header and PCM bytes through WaveReader, and wraps
 * them in a PCMSample bound to the given TrackPool. The stream is closed whether decoding succeeds
 * or throws.
 */
package com.landavan.zampona.sound;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

class AudioSampleLoader
{
	private final Context context;
	private final int pitch;
	private final int loopIn;
	private final int loopOut;

	
	public AudioSampleLoader(Context context, int pitch, int loopIn, int loopOut)
	{
		this.context = context;
		this.pitch = pitch;
		this.loopIn = loopIn;
		this.loopOut = loopOut;
	}

	
	public Integer getPitch()
	{
		return pitch;
	}

	
	public PCMSample loadSample(TrackPool trackPool) 
			throws IOException, WaveDecoderException
	{
    	// The asset name is built from the pitch, so pitch 60 opens sound/zsn-60.wav. The caller,
    	// Synth.load, handles a missing file by catching FileNotFoundException.
    	InputStream waveStream = context.getAssets().open(
    			"sound/zsn-" + getPitch() + ".wav", AssetManager.ACCESS_BUFFER);
    	try
    	{
    		WaveReader waveReader = new WaveReader(waveStream);
    		return new PCMSample(trackPool, String.valueOf(pitch), waveReader, loopIn, loopOut);
		}
		finally
		{
    		waveStream.close();
		}
	}
}
