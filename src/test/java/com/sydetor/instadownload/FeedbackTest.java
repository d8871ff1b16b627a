/*
 * Checks FeedbackActivity's form posts against WebStandIn, which each test starts on a new
 * temporary folder. WebStandIn's forms and requests lists record what arrives, and its formStatus
 * is set to 500 to force a failure. submit fills the feedback, name and email fields in that
 * order, clicks submit, and pumps the looper until the activity finishes or the name field shows
 * an error. The tests cover the exit dialog's later button, blank fields, an error status and an
 * unreachable server.
 */
package com.sydetor.instadownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sydetor.instadownload.view.activity.FeedbackActivity;
import com.sydetor.instadownload.view.activity.HomeActivity;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.glide.PrefsUtil;
import standin.WebStandIn;

/** Job 16: feedback posted as a form to the form server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void startServer() throws Exception {
        WebStandIn.start(Files.createTempDirectory("posts").toFile());
    }

    static FeedbackActivity submit(Intent intent, String... texts) throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        EditText[] fields = {a.feedbackInput, a.nameInput, a.emailInput};
        for (int i = 0; i < 3; i++) {
            fields[i].setText(texts[i]);
        }
        a.findViewById(R.id.submit_button).performClick();
        // The loop stops on either outcome. In the blank cases every field is marked, so the name
        // field's error also ends waits where another field was blank.
        for (int i = 0; i < 500 && !a.isFinishing() && a.nameInput.getError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return a;
    }

    @Test
    public void laterOpensFeedbackWhichPostsTheForm() throws Exception {
        PrefsUtil.setBoolean("permission_status", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.showExitDialog(2);
        // The dialog's later button must start FeedbackActivity; the intent it sends is then
        // submitted.
        home.exitDialog.findViewById(R.id.tv_later).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(submit(next, "Nice app", "Ann", "ann@example.com").isFinishing());
        // The three inputs must be posted under these entry keys, as a single form.
        assertEquals(Map.of("entry.feedback", "Nice app", "entry.name", "Ann", "entry.email",
                "ann@example.com"), WebStandIn.forms.get(0));
        assertEquals(1, WebStandIn.forms.size());
        RecordedRequest post = WebStandIn.requests.get(0);
        assertTrue(post.getPath().startsWith("/forms/d/e/"));
        assertTrue(post.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals(home.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrBlankFieldMarksAllAndSendsNothing() throws Exception {
        for (int blank = 0; blank < 3; blank++) {
            String[] texts = {"Nice", "Ann", "a@b.c"};
            // Case 0 uses an empty string and the others two spaces, so whitespace-only input must
            // count as blank too.
            texts[blank] = blank == 0 ? "" : "  ";
            FeedbackActivity a = submit(new Intent(), texts);
            // All three fields must get an error, not only the blank one.
            assertNotNull(a.feedbackInput.getError());
            assertNotNull(a.nameInput.getError());
            assertNotNull(a.emailInput.getError());
            assertEquals(a.getString(R.string.fill_field), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        // 300 ms of real time gives any stray post a chance to arrive before asserting that none
        // did.
        Thread.sleep(300);
        assertTrue(WebStandIn.requests.isEmpty());
    }

    @Test
    public void errorStatusOrUnreachableServerToastsErrorAndCloses() throws Exception {
        WebStandIn.formStatus = 500;
        FeedbackActivity failed = submit(new Intent(), "Nice", "Ann", "a@b.c");
        assertTrue(failed.isFinishing());
        assertEquals("There was an error!", ShadowToast.getTextOfLatestToast());
        // A failed post still closes the screen and leaves the typed text in place.
        assertEquals("Nice", failed.feedbackInput.getText().toString());
        String port = System.getProperty("https.proxyPort");
        // The socket is closed as soon as its port is read, so nothing listens on the port given
        // to https.proxyPort.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            assertTrue(submit(new Intent(), "Nice", "Ann", "a@b.c").isFinishing());
            assertEquals("There was an error!", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the earlier proxy port even when an assertion fails.
            System.setProperty("https.proxyPort", port);
        }
    }
}
