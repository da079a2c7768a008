package com.landavan.zampona;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.landavan.zampona.sound.SynthManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: AsyncTasks run when a test says so, and each test starts afresh.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * From here on, AsyncTasks wait in the returned executor until runBackground, and the screens
     * open this test's own database, not the one that an earlier test's screens kept open.
     */
    public static PausedExecutorService freshStart() {
        OpenHelperManager.setHelper(null);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /**
     * Runs the waiting background work, then what it posted to the main thread.
     */
    public static void runBackground(PausedExecutorService background) {
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The load is kept for the whole process, so a test that wants the app to load the sounds
     * itself first forgets an earlier test's load.
     */
    public static void forgetSounds() {
        ReflectionHelpers.setStaticField(LoadResourcesTask.class, "executed", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(SynthManager.class, "initialized", false);
    }

    /**
     * The messages logged under a tag, in order.
     */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
