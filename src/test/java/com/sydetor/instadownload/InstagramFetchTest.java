/*
 * Tests of the paste, check, clipboard and sign-in flows of InstagramFragment, with WebStandIn
 * started on a temporary folder of post media before every test. setUp writes one-byte files, then
 * overwrites two/a.png with a real 4x4 PNG. The tests address the folders as /p/two/ and /p/vid/
 * and expect their media under /media/two/ and /media/vid/. Fetching finishes off the main thread,
 * so await polls a condition while idling the looper. paths() and post() read WebStandIn.requests
 * under its lock to see what the fragment sent. signIn stores the cookie and its timestamp in
 * preferences, and Glide is torn down after each test.
 */
package com.sydetor.instadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.bumptech.glide.Glide;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.activity.WebLoginActivity;
import com.sydetor.instadownload.view.fragment.InstagramFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import app.downloader.core.model.MediaLink;
import app.glide.PrefsUtil;
import okhttp3.mockwebserver.RecordedRequest;
import standin.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 6: paste, check a post link, clipboard pick-up and sign-in, against WebStandIn. */
@RunWith(RobolectricTestRunner.class)
public class InstagramFetchTest {
    private static final String SITE = "https://www.instagram.com/";
    /**
     * Stored sign-in value; job4 expects it back verbatim as the Cookie header of the post
     * request.
     */
    private static final String COOKIE = "ds_user_id=1; sessionid=2";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HomeActivity home;
    private InstagramFragment f;

    @Before
    public void setUp() throws Exception {
        File posts = tmp.newFolder();
        // Post "two" has an image and a video; post "vid" has one video.
        for (String name : new String[]{"two/a.png", "two/b.mp4", "vid/a.mp4"}) {
            File file = new File(posts, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
        }
        // Replaces the one-byte placeholder with a decodable image, the file the tests expect to
        // be fetched for ivDisplay.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(posts, "two/a.png"));
        WebStandIn.start(posts);
        PrefsUtil.setBoolean("permission_status", true);
    }

    @After
    public void tearDown() {
        // Resets Glide's shared instance so the next test starts with a fresh one.
        Glide.tearDown();
    }

    @Test
    public void job3PasteFillsUrl() {
        start(null);
        clip("some text");
        click(R.id.btn_paste);
        assertEquals("some text", f.edtUrl.getText().toString());
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/1")));
        click(R.id.btn_paste);
        assertEquals("", f.edtUrl.getText().toString());
    }

    @Test
    public void job4CheckFetchesPostWithSignIn() throws Exception {
        signIn(COOKIE, 0);
        start(null);
        // The igshid query is dropped: the request below goes to /p/two/?__a=1.
        f.edtUrl.setText(SITE + "p/two/?igshid=x");
        f.requireView().findViewById(R.id.btn_check).performClick();
        // The progress dialog is up right after the click, before any response comes back.
        assertTrue(f.progressDialog.isShowing());
        await(() -> f.ivDisplay.getDrawable() != null);
        assertEquals("/p/two/?__a=1", post().getPath());
        assertEquals(COOKIE, post().getHeader("Cookie"));
        assertTrue(paths().contains("/media/two/a.png"));
        assertFalse(f.progressDialog.isShowing());
        assertEquals(View.VISIBLE, f.mViewMain.getVisibility());
        // ivMulti shows because the post has two media items, and the video badge stays hidden.
        assertEquals(View.VISIBLE, f.ivMulti.getVisibility());
        assertEquals(View.GONE, f.ivThumbVideo.getVisibility());
        // Media URLs are absolute on SITE and keep the post's order, image first.
        assertEquals(List.of(SITE + "media/two/a.png", SITE + "media/two/b.mp4"), urls());
    }

    @Test
    public void job5ClipboardLinkFetchedOnStart() throws Exception {
        signIn(COOKIE, 0);
        // The link is on the clipboard before the activity starts, so the fragment fills the field
        // and fetches without a click.
        start(SITE + "p/two/");
        assertEquals(SITE + "p/two/", f.edtUrl.getText().toString());
        await(() -> f.ivDisplay.getDrawable() != null);
        assertEquals("/p/two/?__a=1", post().getPath());
        assertEquals(2, f.mediaItems.size());
    }

    @Test
    public void job6SignInThenCheckAgain() throws Exception {
        start(null);
        // No sign-in is stored, so the check shows loginDialog instead of sending a request.
        check(SITE + "p/two/?igshid=x");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(f.loginDialog, dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnLogin).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WebLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login screen is built with the very intent the fragment started, so its result can
        // be routed back.
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, started.intent).setup().get();
        // Of the three cookies only ds_user_id and sessionid are kept, in that order and joined by
        // "; ".
        for (String cookie : new String[]{"sessionid=abc", "ds_user_id=42", "csrftoken=t"}) {
            CookieManager.getInstance().setCookie(SITE, cookie);
        }
        // Calling onPageFinished directly starts the cookie capture as if the page had loaded.
        shadowOf(login.mWebView).getWebViewClient().onPageFinished(login.mWebView, SITE);
        assertEquals("ds_user_id=42; sessionid=abc", PrefsUtil.getString("INSTA_KEY_LOGIN"));
        assertTrue(PrefsUtil.getLong("INSTA_TIME_RESET_LOGIN") > 0);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Delivered as Android does: through the activity to the fragment's request code 100.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> f.ivDisplay.getDrawable() != null);
        assertFalse(dialog.isShowing());
        // The check runs again after the result and sends the newly captured cookie.
        assertEquals("ds_user_id=42; sessionid=abc", post().getHeader("Cookie"));
    }

    @Test
    public void checkShowsVideoBadgeOrHowToAndRejectsBadUrlOrNoNetwork() throws Exception {
        signIn(COOKIE, 0);
        start(null);
        check(SITE + "p/vid/");
        await(() -> f.ivDisplay.getDrawable() != null);
        // A single video shows the video badge and no multi badge, and its thumbnail comes from
        // /media/placeholder.png.
        assertEquals(View.VISIBLE, f.ivThumbVideo.getVisibility());
        assertEquals(View.GONE, f.ivMulti.getVisibility());
        assertEquals(List.of(SITE + "media/vid/a.mp4"), urls());
        assertTrue(paths().contains("/media/placeholder.png"));

        // A cookie without sessionid leads to a request for /accounts/login/, and the how-to view
        // replaces the main view.
        signIn("ds_user_id=1", 0);
        check(SITE + "p/two/?igshid=x");
        await(() -> f.mHowTo.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.mViewMain.getVisibility());
        assertFalse(f.progressDialog.isShowing());
        assertTrue(paths().contains("/accounts/login/"));

        // The request count taken here shows that neither the bad URL nor the missing network
        // sends anything.
        int sent = WebStandIn.requests.size();
        check("https://example.com/x");
        assertEquals(home.getString(R.string.url_invalid), ShadowToast.getTextOfLatestToast());
        // With no active network, a valid link is refused with the check_network toast.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        check(SITE + "p/vid/?igshid=x");
        assertEquals(home.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, WebStandIn.requests.size());
    }

    @Test
    public void clipboardNeverAsksSignInAndExpiredSignInAsks() {
        start(SITE + "p/two/");
        assertEquals(SITE + "p/two/", f.edtUrl.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // 21 days is 1,814,400,000 ms. The long literal keeps the product from overflowing int. A
        // sign-in that old counts as expired, so the dialog asks again.
        signIn(COOKIE, 21L * 24 * 60 * 60 * 1000);
        check(SITE + "p/two/?igshid=x");
        assertTrue(f.loginDialog.isShowing());
        f.loginDialog.findViewById(R.id.btnLater).performClick();
        idle();
        assertFalse(f.loginDialog.isShowing());
        // Neither the clipboard start without sign-in nor the refused check sent any request.
        assertTrue(WebStandIn.requests.isEmpty());
    }

    private void start(String text) {
        if (text != null) {
            // The clipboard is set before the activity is built, so the fragment sees it during
            // startup.
            clip(text);
        }
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        f = (InstagramFragment) home.getSupportFragmentManager().findFragmentByTag("insta_fragment");
    }

    private static void clip(String text) {
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    private static void signIn(String cookie, long age) {
        PrefsUtil.setString("INSTA_KEY_LOGIN", cookie);
        // The age is taken off the current time; 0 means a sign-in made just now.
        PrefsUtil.setLong("INSTA_TIME_RESET_LOGIN", System.currentTimeMillis() - age);
    }

    private void click(int id) {
        f.requireView().findViewById(id).performClick();
        idle();
    }

    private void check(String url) {
        f.edtUrl.setText(url);
        click(R.id.btn_check);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Unlike HistoryTest's await, this one asserts
        // the condition at the end, so a timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> paths() {
        // Reads under the list's own lock, so the copy stays consistent with any writer that holds
        // the same lock.
        synchronized (WebStandIn.requests) {
            return WebStandIn.requests.stream().map(RecordedRequest::getPath).collect(Collectors.toList());
        }
    }

    /** The latest post request. */
    private static RecordedRequest post() {
        List<RecordedRequest> posts = new ArrayList<>();
        synchronized (WebStandIn.requests) {
            WebStandIn.requests.stream().filter(r -> r.getPath().startsWith("/p/")).forEach(posts::add);
        }
        // Requests whose path starts with "/p/" count as post requests, and the last one recorded
        // is returned. This fails with an index error if none was recorded.
        return posts.get(posts.size() - 1);
    }

    private List<String> urls() {
        return f.mediaItems.stream().map(MediaLink::getUrl).collect(Collectors.toList());
    }
}
