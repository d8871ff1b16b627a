/*
 * Robolectric tests that work the history tab over the folder PathUtils.getDownloadPath returns.
 * setUp writes three files of growing size and modification time, then opens the third
 * bottom-navigation tab and waits for the first load. The tests then drive the list through the
 * helpers: names and row read the rows, menu opens a row's popup, pick chooses an entry, and press
 * clicks a button on the latest dialog. The Scanner shadow finishes media scans on a separate
 * thread, so await polls the progress bar while it idles the main looper. setUp sets the shared
 * fields dir, home and frag before every test.
 */
package com.sydetor.instadownload;

import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydetor.instadownload.model.HistoryItem;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.activity.PreviewActivity;
import com.sydetor.instadownload.view.activity.VideoPreviewActivity;
import com.sydetor.instadownload.view.fragment.HistoryFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.glide.PrefsUtil;
import app.downloader.core.util.PathUtils;

/** Jobs 10 to 13: the History tab lists, opens, manages and deletes the downloaded files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HistoryTest.Scanner.class)
public class HistoryTest {
    /**
     * Folder the fragment lists; file() and path() resolve bare names against it.
     */
    File dir;
    HomeActivity home;
    /**
     * Fragment found by the tag "history_videos" once the tab click has been idled; the list,
     * refresh and await helpers read its views.
     */
    HistoryFragment frag;

    /** As on a device: the scan ends on a background thread with the file's media URI. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context c, String[] p, String[] t, MediaScannerConnection.OnScanCompletedListener l) {
            // The listener runs on a new thread, not the caller's, with the first path and a fixed
            // content URI. Anything it posts to the main looper runs only when a test idles the
            // looper.
            new Thread(() -> l.onScanCompleted(p[0], Uri.parse("content://media/external/file/9"))).start();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test its own storage, so this path is rebuilt in every setUp.
        dir = new File(PathUtils.getDownloadPath(RuntimeEnvironment.getApplication()));
        // FileProvider caches its roots statically, but each test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Ages 1, 2 and 3 give sizes of 1000, 2000 and 3000 bytes and times 1, 2 and 3 minutes
        // after the base, so c is newest and the list reads c, b, a.
        file("a.jpg", 1);
        file("b.png", 2);
        String mp4 = file("c.mp4", 3);
        // The retriever shadow returns these values for c.mp4, which is where job12 gets its
        // "640x480" resolution line.
        ShadowMediaMetadataRetriever.addMetadata(mp4, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(mp4, METADATA_KEY_VIDEO_HEIGHT, "480");
        // With this flag set, HomeActivity asks for no storage permission (HomeJobsTest checks
        // this), so the tab can load straight away.
        PrefsUtil.setBoolean("permission_status", true);
        // A nonzero video badge lets job10 check that it has been reset to 0 by the time the list
        // shows.
        PrefsUtil.setInt("badge_value_video", 4);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Child 2 of the bottom bar is the history tab; the idle lets the fragment transaction
        // commit before the lookup by tag.
        home.bottomNavigation.getChildAt(2).performClick();
        idle();
        frag = (HistoryFragment) home.getSupportFragmentManager().findFragmentByTag("history_videos");
        await();
    }

    @Test
    public void job10_listsNewestFirstAndPullReloads() throws Exception {
        // Calls the hint on a fresh instance that is not attached; the assertions below still read
        // frag.
        HistoryFragment.newInstance().setUserVisibleHint(true);
        assertEquals(List.of("c", "b", "a"), names());
        assertEquals(0, PrefsUtil.getInt("badge_value_video"));
        // Age 4 gives d the latest time of all, so after the reload it heads the list.
        file("d.jpg", 4);
        refresh();
        assertEquals(List.of("d", "c", "b", "a"), names());
    }

    @Test
    public void job11_rowTapOpensPreview() {
        row("c").performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(path("c.mp4"), i.getStringExtra("VIDEO_PATH"));
        // Images open a different preview screen from videos and pass their path under a different
        // extra key.
        row("a").performClick();
        i = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(path("a.jpg"), i.getStringExtra("insta_path"));
    }

    @Test
    public void job12_videoMenuOffersCutAndDetails() {
        ListView m = menu("c");
        assertTrue(ids(m).contains(R.id.action_cut));
        pick(m, R.id.action_detail);
        // Formatting the size with the platform Formatter keeps the expected text equal to what
        // the dialog shows for 3000 bytes in any locale.
        String size = Formatter.formatFileSize(home, new File(path("c.mp4")).length());
        // Four "label: value" lines, each ending in a newline; the title is the name without its
        // extension.
        assertEquals(s(R.string.title) + ": c\n" + s(R.string.resolution) + ": 640x480\n" + s(R.string.size) + ": "
                + size + "\n" + s(R.string.path) + ": " + path("c.mp4") + "\n", message());
    }

    @Test
    public void job13_longPressSelectsManyAndDeletes() throws Exception {
        // A long press starts action mode with that row selected, and the title shows the count.
        // While the mode is active, a plain tap adds a row instead of opening it.
        row("a").performLongClick();
        assertEquals("1", home.actionMode.getTitle());
        row("b").performClick();
        assertEquals("2", home.actionMode.getTitle());
        // Delete from the action mode asks for confirmation. After the confirm, await lets the
        // reload finish before the rows are read.
        home.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        await();
        assertFalse(new File(path("a.jpg")).exists() || new File(path("b.png")).exists());
        assertEquals(List.of("c"), names());
        // Finishing the delete ends the action mode and clears the activity's reference to it.
        assertNull(home.actionMode);
    }

    @Test
    public void placeholderSortsAfterEveryItem() {
        // Built with Integer.MIN_VALUE and a null name and path, yet it must sort after a normal
        // item even though it starts first.
        HistoryItem placeholder = new HistoryItem(Integer.MIN_VALUE, null, null, 0, 0, 0);
        HistoryItem a = new HistoryItem(-1, "a", path("a.jpg"), 0, 0, 0);
        List<HistoryItem> items = new ArrayList<>(List.of(placeholder, a));
        Collections.sort(items);
        assertEquals(List.of(a, placeholder), items);
    }

    @Test
    public void emptyFolderShowsEmptyText() throws Exception {
        for (File f : dir.listFiles()) f.delete();
        refresh();
        // isShown also needs every ancestor to be visible, so this shows that the empty text is
        // really on screen.
        assertTrue(frag.tvEmpty.isShown());
        assertFalse(frag.rvMyStudioList.isShown());
    }

    @Test
    public void selectAllCountsEveryRow() {
        row("a").performLongClick();
        home.actionMode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        // Select all counts every row (a, b and c), not only the one that was long-pressed.
        assertEquals("3", home.actionMode.getTitle());
    }

    @Test
    public void imageMenuHasNoCutAndSharesTheFile() {
        ListView m = menu("a");
        assertFalse(ids(m).contains(R.id.action_cut));
        // Share wraps the send intent in a chooser. The stream URI comes from FileProvider, so it
        // depends on the cache cleared in setUp.
        pick(m, R.id.action_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(home, "com.example.instadownload.fileprovider", new File(path("a.jpg"))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteNoKeepsYesRemovesFileAndRow() throws Exception {
        pick(menu("b"), R.id.action_delete);
        // The negative button leaves both the file and the list unchanged, so the same row can be
        // deleted again right after.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(path("b.png")).exists());
        assertEquals(List.of("c", "b", "a"), names());
        pick(menu("b"), R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        await();
        assertFalse(new File(path("b.png")).exists());
        assertEquals(List.of("c", "a"), names());
    }

    @Test
    public void renameKeepsExtensionRefusesBlankAndFailsWhenFileGone() throws Exception {
        // Only the base name is typed; the file keeps its ".jpg" extension.
        pick(menu("a"), R.id.action_rename);
        edit(dialog().getWindow().getDecorView()).setText("new");
        press(DialogInterface.BUTTON_POSITIVE);
        await();
        assertTrue(new File(path("new.jpg")).exists());
        assertFalse(new File(path("a.jpg")).exists());
        // The renamed row stays in a's place at the end of the list.
        assertEquals(List.of("c", "b", "new"), names());

        pick(menu("new"), R.id.action_rename);
        // A name of only whitespace is refused with a toast. No await is needed, since nothing
        // reloads and the file stays.
        edit(dialog().getWindow().getDecorView()).setText(" ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.name_file_format), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path("new.jpg")).exists());

        pick(menu("b"), R.id.action_rename);
        // The file disappears after the dialog opens but before the confirm, so the rename fails
        // with save_failed and creates no file.
        new File(path("b.png")).delete();
        edit(dialog().getWindow().getDecorView()).setText("other");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path("other.png")).exists());
    }

    /**
     * Writes 1000 × age zero bytes and sets the modification time to the base plus age minutes.
     * For example, age 3 gives 3000 bytes and the base plus 180000 ms. Returns the full path.
     */
    String file(String name, int age) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1000 * age]);
        }
        f.setLastModified(1_600_000_000_000L + age * 60_000L);
        return f.getPath();
    }

    String path(String name) {
        return new File(dir, name).getPath();
    }

    String s(int id) {
        return home.getString(id);
    }

    /**
     * Runs everything queued on the main looper, including work that background threads posted
     * there.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until the load that shows the progress bar has delivered its list. */
    void await() throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. The loop stops as soon as the progress bar is
        // no longer VISIBLE, and it doesn't fail on a timeout: the test's own assertions catch
        // that. If the bar was never shown, only the final idle runs.
        for (int i = 0; i < 500 && frag.progressBar.getVisibility() == View.VISIBLE; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** The pull-to-refresh gesture ends by calling the listener the fragment registered. */
    void refresh() throws Exception {
        // The listener is a private field of SwipeRefreshLayout, read by reflection so the refresh
        // runs without a simulated drag.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(frag.swipeVideo)).onRefresh();
        await();
    }

    List<String> names() {
        List<String> out = new ArrayList<>();
        // Reads only rows attached as children of the list, in their on-screen order.
        for (int i = 0; i < frag.rvMyStudioList.getChildCount(); i++) {
            out.add(((TextView) frag.rvMyStudioList.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        return out;
    }

    View row(String name) {
        return frag.rvMyStudioList.getChildAt(names().indexOf(name));
    }

    ListView menu(String name) {
        // The row's menu button opens a popup window whose content is a ListView of MenuItem
        // entries.
        row(name).findViewById(R.id.btn_menu).performClick();
        idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static List<Integer> ids(ListView m) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < m.getCount(); i++) out.add(((MenuItem) m.getItemAtPosition(i)).getItemId());
        return out;
    }

    static void pick(ListView m, int id) {
        int i = ids(m).indexOf(id);
        // Clicks with the entry's own view, position and id, as a real tap on that entry would.
        m.performItemClick(m.getChildAt(i), i, i);
        idle();
    }

    static AlertDialog dialog() {
        // Cast to the AndroidX AlertDialog, so getButton and findViewById work on the app's
        // dialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none. The instanceof check in the loop condition keeps views that are not groups out of the
     * loop.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
