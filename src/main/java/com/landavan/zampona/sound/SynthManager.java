package com.landavan.zampona.sound;

import android.content.Context;

import com.landavan.zampona.LoadResourcesTask;
import com.landavan.zampona.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage access to the singleton {@link Synth}.
 */
public class SynthManager
{
    private static final Synth synth = new Synth();
    private static boolean initialized = false;

    
    /**
     * Gets the synth. If the synth hasn't been initialized yet, loading is
     * started in the background.
     */
    public static Synth getSynthAutoInit(Context context)
    {
        // Each call while uninitialized starts a task. initSynth's synchronized check lets only
        // the first one load.
        if (!initialized)
        {
        	new LoadResourcesTask(context).execute();
        }
        return synth;
    }

    public static Synth getSynthNoAutoInit()
    {
        return synth;
    }

    public static boolean needsInit()
    {
    	return !initialized;
    }
    
    
    /**
     * Initializes the synth.
     * 
     * @param  context
     *         The current context
     */
    public synchronized static void initSynth(Context context)
    		throws JSONException, IOException, WaveDecoderException
    {
        if (!initialized)
        {
        	// The raw resource holds the JSON that Synth.load expects.
        	InputStream is = context.getResources().openRawResource(R.raw.synth);
        	try
        	{
        		synth.load(context, new JSONObject(IOUtils.toString(is)));
        	}
        	finally
        	{
        		IOUtils.closeQuietly(is);
        	}
            // Set only after load returns, so a failed load leaves needsInit true.
            initialized = true;
        }
    }
}
