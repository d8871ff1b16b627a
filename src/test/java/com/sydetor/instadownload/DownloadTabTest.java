/*
 * Exercises downloads through HomeActivity: the post screen's download button, and the Download
 * tab's rows as they follow, pause, resume and cancel a download from a throttled MockWebServer.
 * Setup marks storage permission as granted in prefs and in the shadow app, creates
 * DownloadService under a ServiceController and builds HomeActivity. deliver parcels each started
 * DownloadService intent, records its URL in sent and runs the command. until pumps the main
 * looper with real sleeps so background transfers advance. Teardown cancels all downloads and
 * idles the looper before stopping the server.
 */
package com.sydetor.instadownload;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.sydetor.instadownload.service.DownloadService;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.customview.DownloadView;
import com.sydetor.instadownload.view.fragment.InstagramFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.downloader.DownloadManager;
import app.downloader.core.model.DownloadItem;
import app.downloader.core.util.PathUtils;
import app.view.fragment.DownloadFragment;
import app.glide.PrefsUtil;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7 (download button) and job 8 (Download tab). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTabTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer web = new MockWebServer();
    /**
     * 200000 zero bytes, which is 195.3 KB at 1024 bytes per KB; the row's size text must show
     * that total.
     */
    byte[] body = new byte[200000];
    /**
     * URLs in delivery order; the list's size also serves as each command's startId.
     */
    List<String> sent = new ArrayList<>();
    ServiceController<DownloadService> service;
    HomeActivity home;
    File dir;

    @Before
    public void setUp() {
        // The permission flag is set in prefs as well as granted in the shadow app, before
        // HomeActivity is built.
        PrefsUtil.setBoolean("permission_status", true);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        service = Robolectric.buildService(DownloadService.class).create();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        dir = new File(PathUtils.getDownloadPath(app));
    }

    @After
    public void tearDown() throws Exception {
        DownloadManager.getInstance().cancelAll();
        // Idling lets callbacks posted by the cancellation run before the server stops.
        shadowOf(Looper.getMainLooper()).idle();
        web.shutdown();
    }

    @Test
    public void downloadButtonSendsEachItemOnce() throws Exception {
        byte[] a = {1, 2, 3}, b = {4, 5};
        new File(tmp.getRoot(), "p1").mkdir();
        Files.write(tmp.getRoot().toPath().resolve("p1/a.jpg"), a);
        Files.write(tmp.getRoot().toPath().resolve("p1/b.mp4"), b);
        // The folder p1 holds the two media files that WebStandIn.start is given as its root.
        WebStandIn.start(tmp.getRoot());
        PrefsUtil.setString("INSTA_KEY_LOGIN", "ds_user_id=1; sessionid=2");
        // A login string and a reset time of now are stored before the check is clicked.
        PrefsUtil.setLong("INSTA_TIME_RESET_LOGIN", System.currentTimeMillis());
        InstagramFragment insta = (InstagramFragment) home.getSupportFragmentManager()
                .findFragmentByTag("insta_fragment");
        // The path id p1 matches the folder written above.
        insta.edtUrl.setText("https://www.instagram.com/p/p1/?igshid=x");
        insta.requireView().findViewById(R.id.btn_check).performClick();
        until(() -> insta.mViewMain.isShown());
        View download = insta.requireView().findViewById(R.id.clDownload);
        download.performClick();
        // The first click stores a nonzero time_show_ads_download.
        assertTrue(PrefsUtil.getLong("time_show_ads_download") > 0);
        deliver();
        String media = WebStandIn.SITE + "/media/p1/";
        // Each media item must be sent exactly once, a.jpg before b.mp4, at WebStandIn.SITE plus
        // /media/p1/.
        assertEquals(List.of(media + "a.jpg", media + "b.mp4"), sent);
        until(() -> DownloadManager.getInstance().getActiveCount() == 0);
        assertArrayEquals(a, Files.readAllBytes(new File(dir, "a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.mp4").toPath()));

        // The time is made 30 s old. A second click on files already on disk must send nothing,
        // leave that time unchanged and show three toasts, the last being file_downloaded.
        PrefsUtil.setLong("time_show_ads_download", System.currentTimeMillis() - 30000);
        long adTime = PrefsUtil.getLong("time_show_ads_download");
        ShadowToast.reset();
        download.performClick();
        deliver();
        assertEquals(2, sent.size());
        assertEquals(adTime, PrefsUtil.getLong("time_show_ads_download"));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.file_downloaded), ShadowToast.getTextOfLatestToast());

        // With no active network, the click must only toast check_network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        download.performClick();
        assertEquals(app.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());

        // With storage permission denied, the click must show no toast and request
        // WRITE_EXTERNAL_STORAGE instead.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle();
        download.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(List.of(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void downloadTabFollowsDownloadUntilDone() throws Exception {
        DownloadView row = startAndOpenTab("/clip.mp4");
        assertEquals(web.url("/clip.mp4").toString(), row.mTvName.getText().toString());
        // The badge is the third child of the second navigation item. Once the Download tab is
        // open it stays hidden and the pref reads 0.
        View badge = ((ViewGroup) home.bottomNavigation.getChildAt(1)).getChildAt(2);
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, PrefsUtil.getInt("badge_value"));
        until(() -> row.txtPause.getVisibility() == View.GONE && row.mProgressBar.getProgress() > 0);
        // The text has the form "37%, 72.0 KB/195.3 KB", where the percentage must equal the
        // progress bar's value.
        assertTrue(row.mTvDownloadPerSize.getText().toString().matches(
                row.mProgressBar.getProgress() + "%, [\\d.]+ KB/195.3 KB"));
        // tv_empty appears once the finished row has left the list.
        until(() -> home.findViewById(R.id.tv_empty).isShown());
        assertEquals(body.length, new File(dir, "clip.mp4").length());
        DownloadFragment tab = (DownloadFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_downloads");
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        // Detaching the tab must unregister every observer from its adapter.
        assertFalse(tab.adapter.hasObservers());
    }

    @Test
    public void rowPausesResumesAndCancels() throws Exception {
        DownloadView row = startAndOpenTab("/clip.mp4");
        until(() -> row.txtPause.getVisibility() == View.GONE);
        // The first click on the row's button pauses the download; the icon must switch to
        // ic_resume.
        row.mDownloadButton.performClick();
        deliver();
        until(() -> row.txtPause.isShown());
        assertEquals(R.drawable.ic_resume, shadowOf(row.mDownloadButton.getDrawable()).getCreatedFromResId());
        File file = new File(dir, "clip.mp4");
        long part = file.length();
        assertTrue(part > 0 && part < body.length);
        row.mDownloadButton.performClick();
        deliver();
        until(() -> home.findViewById(R.id.tv_empty).isShown());
        assertEquals(body.length, file.length());
        // The first recorded request is the original one without Range; the second is the resume
        // and must start at the partial length.
        web.takeRequest();
        assertEquals("bytes=" + part + "-", web.takeRequest().getHeader("Range"));

        DownloadView other = startAndOpenTab("/other.mp4");
        until(() -> other.txtPause.getVisibility() == View.GONE);
        // Tapping the row opens a dialog containing the confirm text. Its positive button cancels
        // the download, which deletes the file and empties the list.
        other.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        AppStartTest.collectTexts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.contains(app.getString(R.string.confirm)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliver();
        until(() -> !new File(dir, "other.mp4").exists() && home.findViewById(R.id.tv_empty).isShown());
    }

    DownloadView startAndOpenTab(String path) throws Exception {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // "bytes=8192-" becomes 8192 once the non-digits are stripped, and the body is
                // then sent from that offset with status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(body, from, body.length - from))
                        .throttleBody(8192, 100, TimeUnit.MILLISECONDS);
            }
        });
        DownloadService.sendDownload(app, new DownloadItem(web.url(path).toString()));
        deliver();
        // Child 1 of the bottom navigation is the Download tab.
        home.bottomNavigation.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first row carrying the id card.
        return (DownloadView) home.findViewById(R.id.card);
    }

    // Hands the started DownloadService intents, parcelled as Android would, to the service.
    void deliver() {
        // Idling first lets work posted by a click start its service before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents for other services, such as InstaClipBoard started by HomeActivity, are
            // drained and dropped.
            if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                Parcel parcel = Parcel.obtain();
                i.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                // The round trip through a Parcel makes the DownloadItem extra survive
                // serialization as it would between processes.
                Intent copy = Intent.CREATOR.createFromParcel(parcel);
                sent.add(((DownloadItem) copy.getSerializableExtra("extra_download_into")).getUrl());
                // startId grows with each delivered intent.
                service.withIntent(copy).startCommand(0, sent.size());
            }
        }
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each round idles the looper and sleeps 20 ms of real time, for at most 500 rounds.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
