/*
 * Tests the sound code. LoadResourcesTask must fill the synth on a good load, and show the synth
 * failure alert when the description cannot be used. WaveReader must refuse unsupported headers,
 * skip extra chunks and cope with short reads. TrackPool must choose the right track and shrink in
 * the right order. Each test first forgets any earlier sound load and pauses AsyncTasks, so a load
 * runs only when runBackground is called.
 */
package com.landavan.zampona.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.landavan.zampona.LoadResourcesTask;
import com.landavan.zampona.R;
import com.landavan.zampona.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private Activity activity;
    private PausedExecutorService background;

    @Before
    public void start() {
        // The load flags live for the whole process, so they are reset first to keep this test's
        // load from being taken as already done.
        TestSupport.forgetSounds();
        background = TestSupport.freshStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theLoadFillsTheSynthFrom52To90() {
        // execute only queues the task; runBackground runs it and then the main-thread work it
        // posts, such as closing or showing the alert.
        new LoadResourcesTask(activity).execute();
        TestSupport.runBackground(background);

        assertFalse(SynthManager.needsInit());
        // After a good load a dialog has been shown and then closed again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Synth synth = SynthManager.getSynthNoAutoInit();
        // trackPool is read by reflection, and the test requires at least 17 tracks.
        TrackPool pool = ReflectionHelpers.getField(synth, "trackPool");
        assertTrue(pool.size() >= 17);
        // Pitches 52 to 90 inclusive are each played and stopped, and the test passes only if none
        // of these calls throws.
        for (int pitch = 52; pitch <= 90; pitch++) {
            synth.playNote(pitch, 1f);
            synth.stopNote(pitch);
        }
    }

    @Test
    public void aFailedLoadShowsTheSynthFailureAlert() {
        // The synth description can't be read as one.
        Context broken = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                Resources resources = super.getResources();
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new ByteArrayInputStream("{}".getBytes());
                    }
                };
            }
        };
        new LoadResourcesTask(broken).execute();
        TestSupport.runBackground(background);

        // A failed load leaves the synth still needing init, and the alert stays showing with the
        // synth failure title.
        assertTrue(SynthManager.needsInit());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.synth_failure_title),
                shadowOf(alert).getTitle().toString());
    }

    /**
     * A 44-byte WAV header of the given format and bits, with an optional chunk before "data".
     */
    private static byte[] wave(int format, int bits, byte[] extraChunk, byte[] pcm) {
        // The size is 44 header bytes, plus 8 for the extra chunk's tag and length when there is
        // one, plus the PCM. With a 6-byte extra chunk and 4 PCM bytes that gives 44 + 14 + 4 =
        // 62.
        ByteBuffer wav = ByteBuffer.allocate(44 + (extraChunk.length > 0 ? 8 + extraChunk.length : 0) + pcm.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        // In order: the RIFF size (total minus 8), fmt size 16, format, one channel, sample rate,
        // byte rate, block align 2 and bits. Only format and bits vary between calls.
        wav.put("RIFF".getBytes()).putInt(wav.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) format).putShort((short) 1).putInt(22050).putInt(44100)
                .putShort((short) 2).putShort((short) bits);
        if (extraChunk.length > 0) {
            // The LIST chunk sits between fmt and data, so the reader must skip it by its length
            // to find data.
            wav.put("LIST".getBytes()).putInt(extraChunk.length).put(extraChunk);
        }
        wav.put("data".getBytes()).putInt(pcm.length).put(pcm);
        return wav.array();
    }

    @Test
    public void waveReaderTakesOnly16BitLinearPcmAndSkipsOtherChunks() throws Exception {
        byte[] pcm = {1, 2, 3, 4};
        // Both a format other than 1 and 8 bits must be refused with WaveDecoderException; fail()
        // is reached only if the constructor accepts one of them.
        for (byte[] unsupported : new byte[][]{wave(3, 16, new byte[0], pcm), wave(1, 8, new byte[0], pcm)}) {
            try {
                new WaveReader(new ByteArrayInputStream(unsupported));
                fail();
            } catch (WaveDecoderException expected) {
            }
        }
        // Even with a 6-byte LIST chunk before data, the reader reports the rate, the 4-byte data
        // size and the PCM itself.
        WaveReader reader = new WaveReader(new ByteArrayInputStream(wave(1, 16, new byte[]{9, 9, 9, 9, 9, 9}, pcm)));
        assertEquals(22050, reader.getRate());
        assertEquals(4, reader.getDataSize());
        assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(reader.readWavPcm()));

        // A stream may hand over fewer bytes than asked for in one read call.
        byte[] wav = wave(1, 16, new byte[0], pcm);
        // The 48 bytes come in reads of 10, 36 and 2, because each SequenceInputStream read serves
        // only one inner stream. Both the header and the PCM therefore arrive across more than one
        // read.
        reader = new WaveReader(new SequenceInputStream(new ByteArrayInputStream(wav, 0, 10),
                new SequenceInputStream(new ByteArrayInputStream(wav, 10, wav.length - 12),
                        new ByteArrayInputStream(wav, wav.length - 2, 2))));
        assertEquals(4, reader.getDataSize());
        assertEquals("[1, 2, 3, 4]", java.util.Arrays.toString(reader.readWavPcm()));
    }

    /**
     * A pool element that tells when its track is taken.
     */
    private static class Element implements TrackPoolElement {
        private final String name;
        private final boolean available;
        /**
         * One list is shared by all elements of a test, so it records the order of obtain calls
         * across the whole pool.
         */
        private final List<String> taken;

        Element(String name, boolean available, List<String> taken) {
            this.name = name;
            this.available = available;
            this.taken = taken;
        }

        @Override
        public boolean isAvailable() {
            return available;
        }

        @Override
        public AudioTrack obtain() {
            taken.add(name);
            // Returning null is enough here, because the test only looks at which elements were
            // obtained.
            return null;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Test
    public void thePoolTakesTheFirstFreeTrackAndShrinksFromTheHead() {
        List<String> taken = new ArrayList<String>();
        TrackPool pool = new TrackPool();
        pool.add(new Element("playing", false, taken));
        pool.add(new Element("free1", true, taken));
        pool.add(new Element("free2", true, taken));

        // The pool holds playing, free1 and free2. acquire obtains free1, the first available
        // element, removes it and appends new at the tail without obtaining it.
        pool.acquire(new Element("new", false, taken));
        assertEquals("[free1]", taken.toString());
        assertEquals("TrackPool[playing, free2, new]", pool.toString());

        // Shrinking removes from the head and obtains each removed element, including the
        // unavailable one: first playing, then free2, leaving only new.
        pool.reduceToSize(1);
        assertEquals("[free1, playing, free2]", taken.toString());
        assertEquals("TrackPool[new]", pool.toString());
    }
}
