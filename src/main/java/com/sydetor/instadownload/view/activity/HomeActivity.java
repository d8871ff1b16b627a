/*
 * Main screen with three bottom tabs: Instagram, downloads and history. initViews starts the
 * clipboard service, builds the toolbar, close sheet and tabs, and asks for storage permission
 * until it is granted. It also listens for preference changes, so 'badge_value' and
 * 'badge_value_video' become the badges on tabs 1 and 2. Each tab switch hides currentFragment;
 * tabs 1 and 2 then add their fragment, found by tag, or show and reload it, and may show a native
 * ad at most once per 45 seconds. The preferences 'exit_rate' and 'RATE_IN_VIDEO' decide when back
 * press and the history tab show the rating dialog.
 */
package com.sydetor.instadownload.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import butterknife.BindView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sydetor.instadownload.R;
import com.sydetor.instadownload.service.InstaClipBoard;
import com.sydetor.instadownload.view.fragment.HistoryFragment;
import com.sydetor.instadownload.view.fragment.InstagramFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.downloader.core.model.LoginDbHelper;
import app.glide.PrefsUtil;
import app.ads.NativeAdManager;
import app.view.fragment.DownloadFragment;

public class HomeActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        AHBottomNavigation.OnTabSelectedListener {

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;

    @BindView(R.id.bottom_navigation)
    public AHBottomNavigation bottomNavigation;

    @BindView(R.id.container)
    public FrameLayout mContainer;


    /**
     * The rating dialog from showExitDialog. It is replaced on each call and dismissed in
     * onDestroy.
     */
    public AlertDialog exitDialog;
    /**
     * The close confirmation sheet. It is built once in setupCloseDialog and reused by
     * showCloseConfirm.
     */
    public BottomSheetDialog closeDialog;
    /**
     * The action mode handed in through setActionMode. It is finished when switching to tab 0 or
     * tab 1.
     */
    public androidx.appcompat.view.ActionMode actionMode;
    /**
     * The last fragment shown by tab 1 or 2. hideCurrentFragment hides it before the next tab is
     * shown.
     */
    public Fragment currentFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        new LoginDbHelper(this);
        startService(new Intent(this, InstaClipBoard.class));
        setupToolbar();
        setupCloseDialog();
        setupBottomNavigation();
        // Only the permission callback sets this flag, so the request repeats on each start until
        // it is granted.
        boolean isPermissionGranted = PrefsUtil.getBoolean("permission_status");
        if (!isPermissionGranted) {
            requestPermissions();
        }

        // This registration is paired with the unregister call in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        if (!PrefsUtil.getBoolean("exit_rate")) {
            // While 'exit_rate' is false, nextInt(2) returns 0 or 1 with equal chance. 0 shows the
            // close sheet, and 1 shows the rating dialog in exit mode. Once the user has chosen
            // Rate or Later, back always shows the close sheet.
            if ((new Random().nextInt(2) % 2 == 0)) {
                showCloseConfirm();
            } else {
                showExitDialog(1);
            }
        } else {
            showCloseConfirm();
        }
    }

    public void setActionMode(androidx.appcompat.view.ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void clearActionMode(androidx.appcompat.view.ActionMode actionMode) {
        // The field is cleared whatever argument is passed.
        this.actionMode = null;
    }

    /**
     * key 1 (from back press) closes the whole task after any button, while key 2 (from the
     * history tab) only dismisses the dialog. All three buttons set 'RATE_IN_VIDEO'. Rate and
     * Later also set 'exit_rate', which stops both callers from showing this dialog again.
     */
    public void showExitDialog(final int key) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
        builder.setView(dialogView);
        final Button rlRate = dialogView.findViewById(R.id.rl_rate);
        final Button txLater = dialogView.findViewById(R.id.tv_later);
        final Button tvExit = dialogView.findViewById(R.id.tv_exit);

        exitDialog = builder.create();
        exitDialog.show();
        rlRate.setOnClickListener(v -> {
            PrefsUtil.setBoolean("RATE_IN_VIDEO", true);
            PrefsUtil.setBoolean("exit_rate", true);
            String appPackageName = getApplicationContext().getPackageName();

            try {
                // Opens the Play Store app through the market scheme. If no activity handles that,
                // it falls back to the web page for the same package id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details" +
                        "?id=" + appPackageName)));
            }
            exitDialog.dismiss();
            if (key == 1) {
                finishAffinity();
            }

        });

        txLater.setOnClickListener(v -> {
            PrefsUtil.setBoolean("RATE_IN_VIDEO", true);
            PrefsUtil.setBoolean("exit_rate", true);
            startActivity(new Intent(HomeActivity.this, FeedbackActivity.class));
            exitDialog.dismiss();
            if (key == 1) {
                finishAffinity();
            }
        });

        tvExit.setOnClickListener(v -> {
            PrefsUtil.setBoolean("RATE_IN_VIDEO", true);
            exitDialog.dismiss();
            if (key == 1) {
                finishAffinity();
            }

        });
    }

    @Override
    public void onDestroy() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }
        // Resetting 'RATE_IN_VIDEO' lets the history tab offer the rating dialog again after the
        // activity is recreated, provided 'exit_rate' is still false.
        PrefsUtil.setBoolean("RATE_IN_VIDEO", false);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        // Without an action bar nothing changes, but the method still returns true.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            hideCurrentFragment();
            long timeNow = System.currentTimeMillis();
            long timeDownload = PrefsUtil.getLong("time_show_ads");

            switch (position) {
                case 0:
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    actionBar.setTitle(R.string.nav_instagram);
                    showInstagramFragment();
                    break;

                case 1:
                    // Ads are throttled to one per 45000 ms. For example, with the last ad at
                    // 100000 and now at 130000, the gap is 30000, so no ad is shown. The stamp is
                    // saved only when showAd runs its callback, so without that callback the next
                    // tab switch may try again.
                    if (timeNow - timeDownload >= 45000) {
                        NativeAdManager.getInstance().showAd(() -> PrefsUtil.setLong("time_show_ads", System.currentTimeMillis()));
                    }
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    actionBar.setTitle(R.string.nav_download);
                    // Opening this tab zeroes both the visible badge and the stored count.
                    bottomNavigation.setNotification(0, position);
                    PrefsUtil.setInt("badge_value", 0);

                    // Because the fragment is found by its tag, it is created only once. On later
                    // visits it is shown again and told to reload its list.
                    Fragment downloadFrag = getSupportFragmentManager().findFragmentByTag("fragment_downloads");
                    if (downloadFrag == null) {
                        downloadFrag = DownloadFragment.newInstance();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.container, downloadFrag, "fragment_downloads");
                        fragmentTransaction.commit();
                    } else {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.show(downloadFrag);
                        fragmentTransaction.commit();
                        ((DownloadFragment) downloadFrag).reloadDownloads();

                    }
                    currentFragment = downloadFrag;
                    break;

                case 2:
                    if (timeNow - timeDownload >= 45000) {
                        NativeAdManager.getInstance().showAd(() -> PrefsUtil.setLong("time_show_ads", System.currentTimeMillis()));
                    } else if (!PrefsUtil.getBoolean("exit_rate")) {
                        if (!PrefsUtil.getBoolean("RATE_IN_VIDEO")){
                            showExitDialog(2);
                        }
                    }
                    actionBar.setTitle(R.string.nav_history);
                    bottomNavigation.setNotification(0, position);
                    PrefsUtil.setInt("badge_value_video", 0);
                    Fragment historyFragment = getSupportFragmentManager().findFragmentByTag("history_videos");
                    if (historyFragment == null) {
                        historyFragment = HistoryFragment.newInstance();
                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.add(R.id.container, historyFragment, "history_videos");
                        fragmentTransaction1.commit();
                    } else {
                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.show(historyFragment);
                        fragmentTransaction1.commit();
                        ((HistoryFragment) historyFragment).reloadHistory();
                    }
                    currentFragment = historyFragment;
                    break;
            }
        }

        return true;
    }

    /*
     * Handle on shared preferences change
     * */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // key can be null, so it is checked before equals. The badge count is reread through
        // PrefsUtil rather than from the given preferences.
        if (key != null && key.equals("badge_value")) {
            bottomNavigation.setNotification(PrefsUtil.getInt("badge_value"), 1);
        }

        if (key != null && key.equals("badge_value_video")) {
            bottomNavigation.setNotification(PrefsUtil.getInt("badge_value_video"), 2);
        }
    }

    public final void requestPermissions() {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            PrefsUtil.setBoolean("permission_status", false);
                            Toast.makeText(HomeActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }

                        @Override
                        public void onPermissionGranted() {
                            PrefsUtil.setBoolean("permission_status", true);
                        }
                    })
                    .setDeniedMessage(getString(R.string.noti_permission))
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
    }

    public void showInstagramFragment() {

        // The fragment is added, with that add placed on the back stack, only when no
        // 'insta_fragment' exists. An existing fragment is left as it is, and currentFragment is
        // not changed.
        InstagramFragment instagramFragment = (InstagramFragment) getSupportFragmentManager().findFragmentByTag("insta_fragment");
        if (instagramFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, InstagramFragment.newInstance(), "insta_fragment");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public final void hideCurrentFragment() {
        if (currentFragment != null) {
            // This does nothing before the first switch to tab 1 or 2, because currentFragment
            // starts null.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(currentFragment);
            fragmentTransaction.commit();
        }
    }

    public final void setupCloseDialog(){
        closeDialog = new BottomSheetDialog(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning_close_app, null);
        closeDialog.setContentView(dialogView);

        FrameLayout frameLayout = dialogView.findViewById(R.id.native_ads);
        final TextView ok = dialogView.findViewById(R.id.tv_yes);
        // Yes closes every activity in the task through finishAffinity.
        ok.setOnClickListener(v -> {
            closeDialog.dismiss();
            finishAffinity();

        });
        // The native ad is loaded into the sheet's frame when the sheet is built, before it is
        // ever shown.
        NativeAdManager.loadNativeAd(this, frameLayout);
    }

    public final void setupToolbar() {
        setSupportActionBar(mToolbar);
    }

    public final void setupBottomNavigation() {

        setTitle(R.string.nav_instagram);
        // The first fragment is added directly here.
        showInstagramFragment();

        // Creating the tabs
        List<AHBottomNavigationItem> navItems = new ArrayList<>();
        navItems.add(new AHBottomNavigationItem(R.string.nav_instagram, R.drawable.nav_instagram, R.color.colorAccent));
        navItems.add(new AHBottomNavigationItem(R.string.nav_download, R.drawable.nav_download, R.color.colorAccent));
        navItems.add(new AHBottomNavigationItem(R.string.nav_history, R.drawable.nav_history, R.color.colorAccent));

        // Set navItems into the BottomNavigation.
        bottomNavigation.addItems(navItems);
        // Tab 0 is selected before the tab listener is attached, so startup does not pass through
        // onTabSelected.
        bottomNavigation.setCurrentItem(0);

        // Styles
        bottomNavigation.setForceTint(true);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavigation.setAccentColor(Color.parseColor("#26BA80"));
        bottomNavigation.setInactiveColor(Color.parseColor("#A3FFFFFF"));

        // Listeners
        bottomNavigation.setOnTabSelectedListener(this);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists only from API 21, hence the version check.
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    public final void showCloseConfirm() {
        // closeDialog is built in initViews and cleared only in onDestroy, so during the
        // activity's life the sheet is normally shown from here.
        if (closeDialog != null){
            closeDialog.show();
        }else {
            setupCloseDialog();
            exitDialog.show();
        }
    }
}
