/*
 * Robolectric tests for the image and video preview screens. Each test writes a small file into
 * the download folder and opens PreviewActivity or VideoPreviewActivity on that file's path. The
 * image tests check what the screen shows and what the share, delete and Up menu items do. The
 * video tests check that the player is fed a content URI and keeps its place across pause and
 * resume. Before each test, FileProvider's root cache is emptied, so the URIs the tests compute
 * match the ones the screens compute.
 */
package com.sydetor.instadownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.Player;
import com.sydetor.instadownload.view.activity.PreviewActivity;
import com.sydetor.instadownload.view.activity.VideoPreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.downloader.core.util.PathUtils;

/** Jobs 14 and 15: image and video preview of a file in the download folder. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    Context ctx = RuntimeEnvironment.getApplication();

    /**
     * A name ending in .png gets a real 30x20 PNG, so the image test can check the decoded size.
     * Any other name gets 64 zero bytes, because the video tests check only the URI and the player
     * state, not decoding.
     */
    File file(String name) throws Exception {
        File f = new File(PathUtils.getDownloadPath(ctx), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[64]);
            }
        }
        return f;
    }

    /**
     * setup runs create, start and resume, so the preview view and the options menu exist before
     * the test reads or clicks them.
     */
    PreviewActivity image(File f) {
        return Robolectric.buildActivity(PreviewActivity.class,
                new Intent(ctx, PreviewActivity.class).putExtra("insta_path", f.getPath())).setup().get();
    }

    @Before
    public void clearProviderRoots() {
        // FileProvider caches its roots statically, but each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive pause and resume
     * itself.
     */
    ActivityController<VideoPreviewActivity> video(File f) {
        return Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent(ctx, VideoPreviewActivity.class).putExtra("VIDEO_PATH", f.getPath())).setup();
    }

    @Test
    public void imagePreviewShowsTheFile() throws Exception {
        // A width of 30 and a height of 20 show that the drawable was decoded from the written
        // file.
        Bitmap shown = ((BitmapDrawable) image(file("a.png")).mPreview.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }

    @Test
    public void imageMenuSharesDeletesAndCloses() throws Exception {
        File f = file("b.png");
        PreviewActivity a = image(f);
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream must be a content URI under the app's FileProvider authority, not a
        // file path. Because the cache is emptied first, this recomputed URI matches the
        // activity's.
        assertEquals(FileProvider.getUriForFile(ctx, "com.example.instadownload.fileprovider", f),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The negative button runs first, so the file must still exist and the activity must still
        // be open on the second pass. Only the positive button deletes the file and finishes the
        // screen.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertTrue(f.exists());
            assertFalse(a.isFinishing());
            shadowOf(a).clickMenuItem(R.id.action_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Idling the main looper runs the work that the dialog button posts, so the checks
            // that follow see its effect.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(f.exists());
        assertTrue(a.isFinishing());
        // A fresh activity is needed because the first one is already finishing, and the Up item
        // must close this one too.
        a = image(file("c.png"));
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoPreviewPlaysTheFileThroughFileProvider() throws Exception {
        File f = file("v.mp4");
        VideoPreviewActivity a = video(f).get();
        // The player must be attached to the view, given the file's FileProvider URI and set to
        // start playing at once.
        assertSame(a.player, a.mPlayerView.getPlayer());
        assertEquals(FileProvider.getUriForFile(ctx, "com.example.instadownload.fileprovider", f),
                a.player.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(a.player.getPlayWhenReady());
    }

    @Test
    public void videoKeepsPlaceRewindsAtEndAndCloses() throws Exception {
        ActivityController<VideoPreviewActivity> c = video(file("w.mp4"));
        VideoPreviewActivity a = c.get();
        // The first player is kept so the test can show that pause stops it and that resume builds
        // a new one at the saved 1234 ms.
        Player old = a.player;
        old.seekTo(1234);
        c.pause();
        assertFalse(old.getPlayWhenReady());
        c.resume();
        assertNotSame(old, a.player);
        assertEquals(1234, a.player.getCurrentPosition());
        assertTrue(a.player.getPlayWhenReady());
        // A pause by the user must survive a pause and resume cycle, so resume restores the
        // earlier play state instead of always playing.
        a.player.setPlayWhenReady(false);
        c.pause().resume();
        assertFalse(a.player.getPlayWhenReady());
        a.player.setPlayWhenReady(true);
        // Calling the listener directly with STATE_ENDED stands in for the end of playback, which
        // must rewind to 0 and stop playing.
        a.onPlayerStateChanged(true, Player.STATE_ENDED);
        assertEquals(0, a.player.getCurrentPosition());
        assertFalse(a.player.getPlayWhenReady());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The first activity is finishing after back, so a second one is built to check the Up
        // item.
        a = video(file("x.mp4")).get();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
