/*
 * Drives RecordingActivity's share buttons against a local HTTPS backend, which each test starts
 * from the file named by the stub.tls system property. Each test then checks what a share leaves
 * behind: the server id stored on the recording's row, the backend's answer to a ping for that id,
 * the chooser intent started, the alert dialogs and toasts, and the analytics events logged. Every
 * test starts with a fresh database holding one recording, and the screen is opened on it.
 * Background work waits until share runs it.
 */
package com.landavan.zampona.share;

import static android.os.Looper.getMainLooper;
import static com.landavan.zampona.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.landavan.zampona.R;
import com.landavan.zampona.RecordingActivity;
import com.landavan.zampona.TestSupport;
import com.landavan.zampona.backend.BackendStandIn;
import com.landavan.zampona.model.Event;
import com.landavan.zampona.model.EventType;
import com.landavan.zampona.persistence.DatabaseHelper;
import com.landavan.zampona.persistence.Recording;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing against the backend stand-in of stubs/, which stubs/hosts puts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private BackendStandIn backend;
    private PausedExecutorService background;
    private RuntimeExceptionDao<Recording, Integer> dao;
    private Recording recording;
    private RecordingActivity screen;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start(new File(System.getProperty("stub.tls")));
        // freshStart must come before the helper is fetched, so the dao here and the screen both
        // use this test's own database rather than one an earlier test left open.
        background = TestSupport.freshStart();
        dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getRecordingDao();
        recording = new Recording("Evening", Arrays.asList(new Event(EventType.PLAY, 0, 62), new Event(EventType.STOP, 500, 62)), 1000);
        // The recording is created before it goes into the intent, so it carries the generated id
        // that queryForSameId later looks up.
        dao.create(recording);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingActivity.class)
                .putExtra(RecordingActivity.INTENT_KEY_RECORDING, recording);
        screen = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Clicks the button, runs the upload and what it posts back, and then rereads the row, so a
     * null result means the share stored no id.
     */
    private String share(int button) {
        screen.findViewById(button).performClick();
        TestSupport.runBackground(background);
        return dao.queryForSameId(recording).getServerId();
    }

    private static int ping(String id) throws Exception {
        // A plain HTTP request to the backend's host; the tests take a 200 answer as proof that
        // the upload with that id reached it.
        return ((HttpURLConnection) new URL("http://www.flute-site.example/pingUpload?r=" + id).openConnection()).getResponseCode();
    }

    @Test
    public void emailUploadsThenOpensTheEmailChooser() throws Exception {
        String serverId = share(R.id.emailButton);
        assertNotNull(serverId);
        assertEquals(200, ping(serverId));

        // The chooser wraps the SENDTO email in EXTRA_INTENT, and the email body must name the
        // recording and link to emails/r followed by the server id.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("I recorded a song for you with my Zampoña app", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Evening") && text.contains("http://flute-site.example/emails/r" + serverId));
    }

    @Test
    public void aFailedUploadSaysSoAndKeepsNoId() throws Exception {
        // With the backend stopped the upload cannot connect, so no id is stored, the failure
        // alert is shown and no chooser is started.
        backend.stop();
        assertNull(share(R.id.emailButton));
        assertEquals("Sharing failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anAnswerWithoutAnIdIsAFailure() throws Exception {
        backend.stop();
        // Once the backend is stopped, this server takes over port 443 with the same TLS material
        // and answers every path with 200 and an empty JSON object. The upload therefore gets a
        // reply but no id.
        HttpsServer noId = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        noId.setHttpsConfigurator(new HttpsConfigurator(BackendStandIn.sslContext(new File(System.getProperty("stub.tls")))));
        noId.createContext("/", exchange -> {
            // The length 2 matches the two bytes of the body.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noId.start();
        try {
            assertNull(share(R.id.emailButton));
            assertEquals("Sharing failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            noId.stop(0);
        }
    }

    @Test
    public void facebookLogsInUploadsAndPosts() throws Exception {
        // The session opens at once with no login screen, so after the upload the feed dialog is
        // already showing, and its message carries the recordings link tagged for the Facebook
        // medium.
        String serverId = share(R.id.facebookButton);
        assertEquals(200, ping(serverId));
        AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(feed).getMessage().toString().contains("recordings/r" + serverId + "?utm_medium=facebook"));

        // Share reports a post id to the listener, and idling the looper lets the resulting toast
        // appear.
        feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Recording shared successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheFeedDialogIsACancelNotAFailure() {
        share(R.id.facebookButton);
        // The negative button cancels the dialog, whose cancel listener reports a
        // FacebookOperationCanceledException. The logged analytics must show this as Cancel, never
        // as Fail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        String events = logged("GoogleAnalytics").toString();
        assertTrue(events.contains("action=Facebook, label=Cancel"));
        assertFalse(events.contains("label=Fail"));
    }
}
