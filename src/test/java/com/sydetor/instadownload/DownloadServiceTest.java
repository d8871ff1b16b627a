/*
 * Runs DownloadService against a local MockWebServer. Its dispatcher serves a slow, repeatable
 * random body for each path, honours Range requests and answers 404 under /gone. The test
 * subscribes itself to the default EventBus and records the status and progress of each
 * DownloadItemHolder event per URL. await pumps the main looper, samples notification titles and
 * fails if any event arrived off the main thread. Intents sent with the service's static helpers
 * only queue in Robolectric, so every send must be followed by deliver.
 */
package com.sydetor.instadownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.URLUtil;

import com.sydetor.instadownload.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.downloader.DownloadManager;
import app.downloader.core.download.DownloadInfo;
import app.downloader.core.model.DownloadItem;
import app.downloader.core.model.DownloadItemHolder;
import app.downloader.core.util.PathUtils;
import app.glide.PrefsUtil;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (service part) and 9: DownloadService's intents download slow served files over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Holds, per URL, one {status, progress} pair for each event in arrival order; last reads the
     * final pair.
     */
    final Map<String, List<int[]>> ev = new ConcurrentHashMap<>();
    /**
     * Each request is stored as its path plus the Range header, with "null" when the header is
     * absent; the resume check searches this list.
     */
    final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Every notification title seen during await; String.valueOf turns a missing title into
     * "null".
     */
    final Set<String> titles = ConcurrentHashMap.newKeySet();
    /**
     * Becomes true once any event arrives on a thread other than the main looper's and is never
     * reset, so one stray event fails every later await.
     */
    volatile boolean offMain;
    Application app = RuntimeEnvironment.getApplication();
    MockWebServer server = new MockWebServer();
    DownloadService service;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String range = r.getHeader("Range");
                ranges.add(r.getPath() + " " + range);
                if (r.getPath().startsWith("/gone")) {
                    return new MockResponse().setResponseCode(404);
                }
                byte[] b = bytes(r.getPath());
                // Strips every non-digit from the header, so "bytes=12288-" gives 12288. The body
                // is then served from that offset with status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // Sends 4096 bytes every 200 ms. For the 40011-byte body of /a/clip.mp4 that is 10
                // chunks, about 2 s, which leaves time to pause or cancel mid-transfer.
                return new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(b, from, b.length - from))
                        .throttleBody(4096, 200, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        // Registering before any download starts makes sure the first status event of each URL is
        // recorded.
        EventBus.getDefault().register(this);
        // Only create runs here; deliver calls onStartCommand directly.
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().cancelAll();
        // Waits until the shared DownloadManager's task map is empty, so no running download
        // writes files or posts events into the next test.
        await(() -> DownloadManager.getInstance().tasks.isEmpty());
        server.shutdown();
    }

    @Subscribe
    public void on(DownloadItemHolder h) {
        // The OR keeps the flag true once it has been set.
        offMain |= Looper.myLooper() != Looper.getMainLooper();
        DownloadItem d = h.mDownloadItem;
        ev.computeIfAbsent(d.getUrl(), k -> new CopyOnWriteArrayList<>())
                .add(new int[]{d.getStatus(), d.getProgress()});
    }

    @Test
    public void downloadIntentsSaveServedFilesWithStatusesToastAndBadges() throws Exception {
        for (String p : List.of("/a/clip.mp4", "/b/pic.jpg")) {
            DownloadService.sendDownload(app, new DownloadItem(url(p)));
        }
        deliver();
        // The badge already counts the two queued downloads right after delivery, before either
        // finishes.
        assertEquals(2, PrefsUtil.getInt("badge_value"));
        await(() -> last(url("/a/clip.mp4")) == 6 && last(url("/b/pic.jpg")) == 6);
        for (String p : List.of("/a/clip.mp4", "/b/pic.jpg")) {
            assertArrayEquals(bytes(p), Files.readAllBytes(file(url(p)).toPath()));
            List<int[]> e = ev.get(url(p));
            // Each URL's events must start with status 1, stay at status 3 with non-decreasing
            // progress in between, and end with exactly {6, 100}. At least one middle event is
            // required.
            assertEquals(1, e.get(0)[0]);
            assertTrue(e.size() > 2);
            for (int i = 1; i < e.size() - 1; i++) {
                assertEquals(3, e.get(i)[0]);
                assertTrue(e.get(i)[1] >= e.get(i - 1)[1]);
            }
            assertArrayEquals(new int[]{6, 100}, e.get(e.size() - 1));
        }
        // The expected toast is the downloaded_success string followed by a fixed ":"-joined
        // suffix.
        assertEquals(app.getString(R.string.downloaded_success) + ":InstaDownload",
                ShadowToast.getTextOfLatestToast());
        // After both downloads finish, badge_value is back at 0 while badge_value_video counts 2,
        // the jpg included.
        assertEquals(0, PrefsUtil.getInt("badge_value"));
        assertEquals(2, PrefsUtil.getInt("badge_value_video"));
        // The title set must contain download_connected and a progress title such as "45%, 18
        // KB/39 KB".
        assertTrue(titles.toString(), titles.contains(app.getString(R.string.download_connected))
                && titles.stream().anyMatch(t -> t.matches("\\d+%, .+/.+")));
    }

    @Test
    public void pauseAllAndCancelAllStopEveryRunningDownload() throws Exception {
        List<String> us = List.of(url("/c/one.mp4"), url("/d/two.jpg"));
        for (String u : us) {
            DownloadService.sendDownload(app, new DownloadItem(u));
        }
        deliver();
        // Pause is sent only after both files have bytes on disk, so it lands mid-transfer.
        await(() -> us.stream().allMatch(u -> file(u).length() > 0));
        app.startService(new Intent(app, DownloadService.class)
                .setAction("com.sydetor.instadownload:action_pause_all"));
        deliver();
        await(() -> us.stream().allMatch(u -> last(u) == 4));
        for (String u : us) {
            // Every served body is 40000 bytes plus the path length, so a file below 40000 bytes
            // is known to be partial.
            assertTrue(file(u).length() > 0 && file(u).length() < 40000);
            // Sending the same URLs again must move their last status to 1 before cancel_all is
            // tried.
            DownloadService.sendDownload(app, new DownloadItem(u));
        }
        deliver();
        await(() -> us.stream().allMatch(u -> last(u) == 1));
        app.startService(new Intent(app, DownloadService.class)
                .setAction("com.sydetor.instadownload:action_cancel_all"));
        deliver();
        // Cancel must end each URL at status 0, delete its partial file and leave no unfinished
        // download behind.
        await(() -> us.stream().allMatch(u -> last(u) == 0));
        for (String u : us) {
            assertFalse(file(u).exists());
        }
        assertTrue(DownloadManager.getInstance().getUnfinishedDownloads().isEmpty());
    }

    @Test
    public void pauseResumesByRangeCancelDeletesAndFailuresReportStatus5() throws Exception {
        String p = "/e/part.mp4", u = url(p), c = url("/f/drop.jpg");
        DownloadService.sendDownload(app, new DownloadItem(u));
        DownloadService.sendDownload(app, new DownloadItem(c));
        deliver();
        await(() -> file(u).length() > 0 && file(c).length() > 0);
        // Pause and cancel go to different URLs in the same delivery batch, so each action must
        // touch only its own item.
        DownloadService.sendPause(app, new DownloadItem(u));
        DownloadService.sendCancel(app, new DownloadItem(c));
        deliver();
        await(() -> last(u) == 4 && last(c) == 0);
        long part = file(u).length();
        assertTrue(part > 0 && part < bytes(p).length);
        assertFalse(file(c).exists());
        // Only the paused download stays unfinished; the cancelled one is removed.
        List<DownloadInfo> left = DownloadManager.getInstance().getUnfinishedDownloads();
        assertEquals(1, left.size());
        assertEquals(u, left.get(0).getUrl());
        DownloadService.sendDownload(app, new DownloadItem(u));
        deliver();
        await(() -> last(u) == 6);
        // The resume request must ask for exactly the bytes already on disk. With 12288 bytes
        // saved, the recorded entry is "/e/part.mp4 bytes=12288-".
        assertTrue(ranges.toString(), ranges.contains(p + " bytes=" + part + "-"));
        assertArrayEquals(bytes(p), Files.readAllBytes(file(u).toPath()));

        // A 404 from the server and a connection to port 1 on the loopback address must both end
        // at status 5 with the download_failed toast.
        for (String f : List.of(url("/gone/x.jpg"), "http://127.0.0.1:1/y.jpg")) {
            // The reset makes sure the asserted toast comes from this attempt.
            ShadowToast.reset();
            DownloadService.sendDownload(app, new DownloadItem(f));
            deliver();
            await(() -> last(f) == 5);
            assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    static byte[] bytes(String path) {
        // The length depends on the path: "/e/part.mp4" has 11 characters, giving 40011 bytes.
        // Seeding with the path's hash lets the server and the assertions build identical content.
        byte[] b = new byte[40000 + path.length()];
        new Random(path.hashCode()).nextBytes(b);
        return b;
    }

    String url(String path) {
        return server.url(path).toString();
    }

    File file(String url) {
        // The name is derived from the URL, so "/a/clip.mp4" maps to clip.mp4. The tests give each
        // URL a distinct file name so files never collide.
        return new File(PathUtils.getDownloadPath(app), URLUtil.guessFileName(url, null, null));
    }

    int last(String url) {
        List<int[]> e = ev.get(url);
        // Returns -1 before a URL has any event, so a wait on status 0 cannot pass early.
        return e == null ? -1 : e.get(e.size() - 1)[0];
    }

    /** Hands every intent the app started to the service, as Android would. */
    void deliver() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Each intent is handed over with startId 1. The loop polls again after each call, so
            // intents started during delivery are handed over too.
            service.onStartCommand(i, 0, 1);
        }
    }

    void await(BooleanSupplier done) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The wait is capped at 500 rounds. Each round advances 20 ms of virtual time and sleeps
        // 20 ms of real time, about 10 s of real time at most.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
            // The real sleep gives the network and download threads time to progress; idleFor
            // moves only the looper's clock.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
        assertFalse("listener call off the main thread", offMain);
    }
}
