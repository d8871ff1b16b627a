/*
 * Robolectric tests of HomeActivity-level jobs: the storage permission answer, the close and rate
 * dialogs, the options menu of InstagramFragment, the bottom-bar badges and tabs, and the
 * InstaClipBoard service. Most tests build fresh activities through home(), which idles the main
 * looper so posted startup work has run. Values stored through PrefsUtil before an activity is
 * built decide whether it asks for permissions and which exit dialog a back press shows. The
 * clipboard test needs no activity: it creates the service and watches which activities the
 * application starts.
 */
package com.sydetor.instadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sydetor.instadownload.service.InstaClipBoard;
import com.sydetor.instadownload.view.activity.FeedbackActivity;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.activity.SplashActivity;
import com.sydetor.instadownload.view.fragment.InstagramFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.glide.PrefsUtil;

/** Jobs 2 (storage permission), 17 (exit and rate), 18 (Instagram tab menu), 19 (clipboard watcher). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    public HomeActivity home() {
        // setup() runs create, start and resume; the idle then flushes work posted during startup.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public void answerPermissions(HomeActivity home, int grant) {
        // Answers the latest request. It first asserts that both storage permissions are in it, so
        // a missing permission fails here.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        // One result per requested permission, all the same value, so any extra permissions in the
        // request get the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant);
        // The result goes straight to the activity's callback, the same way the platform would
        // deliver it.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePermissionGrantedIsStoredDeniedCloses() {
        HomeActivity granted = home();
        answerPermissions(granted, PackageManager.PERMISSION_GRANTED);
        assertTrue(PrefsUtil.getBoolean("permission_status"));
        assertFalse(granted.isFinishing());

        // Cleared again so the next activity asks once more; the first answer stored true.
        PrefsUtil.setBoolean("permission_status", false);
        HomeActivity denied = home();
        answerPermissions(denied, PackageManager.PERMISSION_DENIED);
        assertFalse(PrefsUtil.getBoolean("permission_status"));
        assertEquals(denied.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // A denial shows a toast and finishes the activity.
        assertTrue(denied.isFinishing());

        PrefsUtil.setBoolean("permission_status", true);
        HomeActivity asked = home();
        // With the flag already true, no permission request is made at all.
        assertNull(shadowOf(asked).getLastRequestedPermission());
    }

    @Test
    public void backShowsCloseSheetAndRateDialogButtonsAct() {
        PrefsUtil.setBoolean("permission_status", true);
        HomeActivity first = home();
        first.onBackPressed();
        // Either dialog can come up first, so the check accepts both.
        assertTrue(first.closeDialog.isShowing() || first.exitDialog.isShowing());
        // Once exit_rate is set, a back press shows the close sheet, whose yes button finishes the
        // activity.
        PrefsUtil.setBoolean("exit_rate", true);
        HomeActivity home = home();
        home.onBackPressed();
        assertTrue(home.closeDialog.isShowing());
        home.closeDialog.findViewById(R.id.tv_yes).performClick();
        assertTrue(home.isFinishing());

        HomeActivity rate = home();
        InstagramFragment insta = (InstagramFragment) rate.getSupportFragmentManager().findFragmentByTag("insta_fragment");
        // The rate menu item opens exitDialog. Its rate row starts a view intent whose link ends
        // with this app's package id and sets exit_rate.
        insta.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate_app));
        rate.exitDialog.findViewById(R.id.rl_rate).performClick();
        assertTrue(shadowOf(rate).getNextStartedActivity().getData().toString().endsWith("id=com.sydetor.instadownload"));
        assertTrue(PrefsUtil.getBoolean("exit_rate"));
        // showExitDialog with 2 gives a later button that opens FeedbackActivity and keeps the
        // activity open. With 1, the exit button dismisses the dialog and finishes.
        rate.showExitDialog(2);
        rate.exitDialog.findViewById(R.id.tv_later).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        assertFalse(rate.isFinishing());
        rate.showExitDialog(1);
        rate.exitDialog.findViewById(R.id.tv_exit).performClick();
        assertFalse(rate.exitDialog.isShowing());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void instagramTabMenuItemsAct() {
        PrefsUtil.setBoolean("permission_status", true);
        HomeActivity home = home();
        InstagramFragment insta = (InstagramFragment) home.getSupportFragmentManager().findFragmentByTag("insta_fragment");
        insta.onOptionsItemSelected(new RoboMenuItem(R.id.action_howto));
        // How-to swaps the views: mHowTo shows and mViewMain is gone.
        assertEquals(View.VISIBLE, insta.mHowTo.getVisibility());
        assertEquals(View.GONE, insta.mViewMain.getVisibility());
        // getNextStartedActivity removes the intent it returns, so each item in the loop is
        // checked against its own start.
        for (int id : new int[]{R.id.action_more, R.id.action_privacy, R.id.action_rate, R.id.action_share}) {
            insta.onOptionsItemSelected(new RoboMenuItem(id));
            assertTrue(shadowOf(home).getNextStartedActivity() != null);
        }
        // The location item shows a dialog instead of starting an activity.
        insta.onOptionsItemSelected(new RoboMenuItem(R.id.action_location));
        AlertDialog path = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(path.isShowing());
        insta.onOptionsItemSelected(new RoboMenuItem(R.id.action_instagram));
        // No launcher is registered for the package yet, so nothing starts. After
        // addResolveInfoForIntent the same item launches that package.
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android");
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(launch, resolve("com.instagram.android"));
        insta.onOptionsItemSelected(new RoboMenuItem(R.id.action_instagram));
        assertEquals("com.instagram.android", shadowOf(home).getNextStartedActivity().getPackage());
    }

    @Test
    public void bottomBarTabsAndBadgesFollowPreferences() {
        PrefsUtil.setBoolean("permission_status", true);
        HomeActivity home = home();
        // Child 2 of a tab's ViewGroup is its badge view; tab 2 is history and tab 1 is the other
        // badged tab.
        View badge = ((android.view.ViewGroup) home.bottomNavigation.getChildAt(2)).getChildAt(2);
        PrefsUtil.setInt("badge_value_video", 3);
        // The badge follows the preference change with no idle or rebuild, and shows the stored
        // count as text.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((android.widget.TextView) badge).getText().toString());
        PrefsUtil.setInt("badge_value", 2);
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) home.bottomNavigation.getChildAt(1)).getChildAt(2).getVisibility());
        // Opening history hides its badge, sets the action bar title and makes the history
        // fragment current.
        home.bottomNavigation.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(home.getString(R.string.nav_history), home.getSupportActionBar().getTitle());
        assertTrue(home.currentFragment == home.getSupportFragmentManager().findFragmentByTag("history_videos"));
        home.bottomNavigation.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.nav_instagram), home.getSupportActionBar().getTitle());
        // Going back to tab 0 hides the history fragment rather than removing it, so
        // currentFragment still refers to it.
        assertTrue(home.currentFragment.isHidden());
    }

    /**
     * Minimal ResolveInfo, an activity named pkg + ".Main" in pkg, enough for the package manager
     * shadow to resolve the launch intent.
     */
    public static android.content.pm.ResolveInfo resolve(String pkg) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void clipboardWatcherBringsAppForwardOnPostLinksOnly() {
        // create() alone is enough for the service to react to clipboard changes.
        ServiceController<InstaClipBoard> watcher = Robolectric.buildService(InstaClipBoard.class).create();
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "just text"));
        shadowOf(Looper.getMainLooper()).idle();
        // Plain text starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "https://www.instagram.com/p/abc/"));
        shadowOf(Looper.getMainLooper()).idle();
        // A post link brings the app forward through SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // After destroy, a new post link starts nothing.
        watcher.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "https://www.instagram.com/p/def/"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
