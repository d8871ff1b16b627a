/*
 * Lets the user paste or type a post address, fetches that post's media data using a saved login
 * key, previews the first item, and hands the media links that are not yet saved to
 * DownloadService. The lifecycle order matters: onAttach stores the host, onCreateView binds the
 * views, onViewCreated builds the clipboard manager and dialogs, and onStart reads the clipboard
 * and may fetch straight away. Fetch results come back through the DownloadCallback methods
 * onResponse and onError, which fill or hide the shared mediaItems list. A later tap on the
 * download view goes through the permission and ad steps before downloading.
 */
package com.sydetor.instadownload.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydetor.instadownload.R;
import com.sydetor.instadownload.service.DownloadService;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.activity.WebLoginActivity;

import app.downloader.core.api.ApiClient;
import app.downloader.core.api.ApiService;
import app.downloader.core.callback.DownloadCallback;
import app.downloader.core.model.DownloadItem;
import app.downloader.core.model.EdgeEntry;
import app.downloader.core.model.GraphQlContainer;
import app.downloader.core.model.MediaLink;
import app.downloader.core.model.MediaNode;
import app.downloader.core.model.ShortCodeMedia;
import app.glide.AppUtils;
import app.downloader.core.util.PathUtils;
import com.sydetor.instadownload.utils.GlideApp;
import app.glide.PrefsUtil;
import app.ads.InterstitialAdManager;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.gun0912.tedpermission.PermissionBuilder;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import retrofit2.Response;

/**
 * The fragment is its own DownloadCallback: both fetch paths pass this, so results land in
 * onResponse or onError below.
 */
public class InstagramFragment extends Fragment
        implements DownloadCallback {
    /**
     * All view fields are assigned by the generated binding during onCreateView and are null
     * before it runs.
     */
    @BindView(R.id.edt_url)
    public EditText edtUrl;
    /**
     * mHowTo and mViewMain are toggled as a pair, so one is visible while the other is gone.
     */
    @BindView(R.id.include_how_to)
    public View mHowTo;

    @BindView(R.id.include_main)
    public View mViewMain;

    @BindView(R.id.ivDisplay)
    public ImageView ivDisplay;


    /**
     * Shown only when the fetched post has more than one media item.
     */
    @BindView(R.id.ivMulti)
    public ImageView ivMulti;
    /**
     * Marks the previewed first item as a video.
     */
    @BindView(R.id.ivThumbVideo)
    public ImageView ivThumbVideo;


    /**
     * Set in setupViews and fetched again in checkClipboard.
     */
    public ClipboardManager clipboardManager;
    /**
     * Assigned by the cast in onAttach, so a host that is not a HomeActivity throws
     * ClassCastException there.
     */
    public HomeActivity activity;
    /**
     * Rebuilt by createLoginDialog before each show, and set to null after a successful login.
     */
    public AlertDialog loginDialog;
    /**
     * Null after onDestroy, which is why showProgress and hideProgress check it.
     */
    public ProgressDialog progressDialog;
    /**
     * Written only by onResponse, which clears it first, and read by startDownloads; it keeps the
     * previous post's links until the next response arrives.
     */
    public List<MediaLink> mediaItems = new ArrayList<>();

    public InstagramFragment() {
        // Required empty public constructor
    }

    public static InstagramFragment newInstance() {
        return new InstagramFragment();
    }




    /**
     * Downloads every entry in mediaItems, showing an interstitial first unless one was shown
     * within the last 40 seconds.
     */
    public final void startDownloads() {
        if (AppUtils.isNetworkAvailable(activity)) {
            if (mediaItems != null) {
                Toast.makeText(activity, "Start downloading", Toast.LENGTH_SHORT).show();
                // Example: if the stored ad time is 30000 ms ago, the items download at once; if
                // it is 50000 ms ago, the ad branch below runs.
                if (System.currentTimeMillis() - PrefsUtil.getLong("time_show_ads_download") < 40000) {
                    for (int i = 0; i < mediaItems.size(); i++) {
                        // The file name is guessed from the media URL alone, so two URLs that
                        // yield the same name count as the same file.
                        String fileName = URLUtil.guessFileName(mediaItems.get(i).getUrl(), null, null);
                        File file = new File(PathUtils
                                .getDownloadPath(activity), fileName);

                        // A file already in the download folder is skipped with a toast, and one
                        // toast appears for each skipped item.
                        if (file.exists()) {
                            Toast.makeText(activity, getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                        } else {
                            DownloadService.sendDownload(activity, new DownloadItem(mediaItems.get(i).getUrl()));
                        }
                    }
                } else {
                    // Here the download loop runs inside the callback given to showAd, not
                    // directly.
                    InterstitialAdManager.getInstance().showAd(() -> {
                        for (int i = 0; i < mediaItems.size(); i++) {
                            String fileName = URLUtil.guessFileName(mediaItems.get(i).getUrl(), null, null);
                            File file = new File(PathUtils
                                    .getDownloadPath(activity), fileName);

                            if (file.exists()) {
                                Toast.makeText(activity, getString(R.string.file_downloaded), Toast.LENGTH_SHORT).show();
                            } else {
                                DownloadService.sendDownload(activity, new DownloadItem(mediaItems.get(i).getUrl()));
                            }
                        }
                        // Stored after the loop, which starts a new 40-second window with no ad.
                        PrefsUtil.setLong("time_show_ads_download", System.currentTimeMillis());
                    });
                }
            } else {
                Toast.makeText(activity, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates and normalises the typed address, then fetches with type 2, which may open the
     * login dialog.
     */
    @OnClick(R.id.btn_check)
    public void checkUrl() {
        mHowTo.setVisibility(View.GONE);
        if (AppUtils.isNetworkAvailable(activity)) {
            String url = edtUrl.getText().toString();
            if (url.startsWith("https://www.instagram.com/") &&
                    !TextUtils.isEmpty(url)) {
                try {
                    // The query part is cut; an address without one is taken whole, less a
                    // trailing slash. Any other "?" without "/?" makes substring throw, and the
                    // catch then shows the invalid-URL toast.
                    String newUrl = (url.contains("?") ? url.substring(0, url.indexOf("/?"))
                            : url.replaceAll("/$", "")) + "/";
                    // Example: ".../p/ABC/?x=1" and ".../p/ABC" both become ".../p/ABC/", so the
                    // fetched address always ends in a slash.
                    fetchInstagramData(newUrl, this, 2);
                } catch (Exception e) {
                    Toast.makeText(activity, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
                }

            } else {
                // An address that does not match also hides any earlier preview.
                mViewMain.setVisibility(View.GONE);
                Toast.makeText(activity, getString(R.string.url_invalid), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only fills the field; fetching still needs the check button.
     */
    @OnClick(R.id.btn_paste)
    public void pasteUrl() {
        edtUrl.setText("");
        // A clip without text, such as a copied image, leaves the field empty.
        if (clipboardManager.getPrimaryClip() != null
                && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
            edtUrl.setText(clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());
        }

    }


    /**
     * Safe to call when no dialog is showing; dismiss has no effect then.
     */
    public final void hideProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Runs from onViewCreated, so activity is already set by onAttach and the views are already
     * bound.
     */
    public void setupViews() {

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        this.setHasOptionsMenu(true);

        clipboardManager = (ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        createProgressDialog();
        createLoginDialog();

    }

    /**
     * Runs on every onStart, so coming back with a copied post address fills the field and fetches
     * by itself.
     */
    public final void checkClipboard() {
        if (activity != null) {
            clipboardManager = (ClipboardManager) activity.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            try {
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData != null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        // A clip with no text makes getText return null; the NullPointerException
                        // that follows is caught below and only logged.
                        String pasteData = item.getText().toString();
                        if (!TextUtils.isEmpty(pasteData)
                                && pasteData.startsWith("https://www.instagram.com/")) {
                            edtUrl.setText("");
                            edtUrl.setText(pasteData);
                            // Type 1 means a missing or expired login does nothing here, with no
                            // dialog or toast.
                            fetchInstagramData(edtUrl.getText().toString(), this, 1);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Not cancelable, so the user cannot close it while a request is pending; only hideProgress or
     * onDestroy closes it.
     */
    public final void createProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * Builds a fresh dialog from the login_download layout each time it is called;
     * fetchInstagramData calls it before every show.
     */
    public final void createLoginDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        View dialogLayout = inflater.inflate(R.layout.login_download, null);
        builder.setView(dialogLayout);
        Button btnLogin, btnLater;
        btnLogin = dialogLayout.findViewById(R.id.btnLogin);
        btnLater = dialogLayout.findViewById(R.id.btnLater);

        btnLogin.setOnClickListener(v -> {
            if (AppUtils.isNetworkAvailable(requireActivity())) {
                // Request code 100 is the one onActivityResult checks.
                startActivityForResult(new Intent(requireActivity(), WebLoginActivity.class), 100);
            } else {
                Toast.makeText(requireActivity(), getString(R.string.check_network), Toast.LENGTH_SHORT).show();
            }

        });
        // Reads the loginDialog field when the button is clicked, which is the dialog created just
        // below.
        btnLater.setOnClickListener(v -> loginDialog.dismiss());

        loginDialog = builder.create();
    }

    public final void showProgress() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * Builds and shows a new information dialog on each call.
     */
    public final void showPathInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.info_path));
        builder.setMessage(getString(R.string.txt_current_path));
        builder.setPositiveButton(getString(R.string.got_it), (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login screen retries the check, and it uses whatever
        // text is in the field at that point.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            if (loginDialog != null && loginDialog.isShowing()) {
                loginDialog.dismiss();
                // Cleared because fetchInstagramData builds a new dialog before showing one again.
                loginDialog = null;
            }
            checkUrl();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (HomeActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instagram, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns true for every item, including ids not listed, so no other handler sees these menu
     * selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_howto:
                mHowTo.setVisibility(View.VISIBLE);
                mViewMain.setVisibility(View.GONE);
                break;
            case R.id.action_more:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/developer?id=Sample Developer")));
                break;
            case R.id.action_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://sites.google.com/view/sample-privacy-policy/")));
                break;
            case R.id.action_location:
                showPathInfo();
                break;
            case R.id.action_instagram:
                // This is null when the app is not installed, and then the tap does nothing.
                Intent appIntent = activity.getPackageManager().getLaunchIntentForPackage(
                        "com.instagram.android");
                if (appIntent != null)
                    try {
                        startActivity(appIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, getString(R.string.install_instagram), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                break;
            case R.id.action_rate:
                // Tries the market: scheme first and falls back to the web page when no app
                // handles it.
                String packageName = activity.getApplicationContext().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;

            case R.id.action_rate_app:
                activity.showExitDialog(2);
                break;
            case R.id.action_share:
                // Shares a plain-text message through the system chooser, with the app name as the
                // subject.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id="
                        + activity.getPackageName());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share with"));
                break;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkClipboard();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    /**
     * Does nothing until onAttach has set activity.
     */
    @OnClick(R.id.clDownload)
    public void saveInsta() {
        if (activity != null) {
            // The cached flag skips the permission request while the permission is still granted.
            // Otherwise this tap only asks for permission. The granted callback stores true and the
            // denied callback stores false, so the download starts on a later tap.
            if (PrefsUtil.getBoolean("permission_status") && ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownloads();
            } else {
                PermissionBuilder permissionBuilder = TedPermission.with(activity);
                permissionBuilder.setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        PrefsUtil.setBoolean("permission_status", true);
                    }

                    @Override
                    public void onPermissionDenied(List<String> permissions) {
                        PrefsUtil.setBoolean("permission_status", false);
                    }
                });
                permissionBuilder.setDeniedMessage(getString(R.string.noti_permission));
                // Requests both storage permissions, although the check above tests only the write
                // permission.
                permissionBuilder.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionBuilder.check();
            }
        }

    }


    @Override
    public void onError() {
        hideProgress();
        mHowTo.setVisibility(View.VISIBLE);
        mViewMain.setVisibility(View.GONE);
    }

    /**
     * The type value picks the behaviour when the login is missing: 2 shows the login dialog and 1
     * stays silent. When the login is present, a request runs whatever the type is.
     */
    public final void fetchInstagramData(String instaUrl, DownloadCallback callback, int type) {
        // A stored time of 0 or less means no login was ever saved. The 20-day limit is
        // 1,728,000,000 ms, which fits in an int.
        long timeReset = PrefsUtil.getLong("INSTA_TIME_RESET_LOGIN");
        long timeInsta = System.currentTimeMillis() - timeReset;
        // the saved login is valid for 20 days
        if (timeReset <= 0 || timeInsta > 20 * 24 * 60 * 60 * 1000 || TextUtils.isEmpty(PrefsUtil.getString("INSTA_KEY_LOGIN"))) {
            if (type == 2) {
                // The expiry toast appears only when a login time was stored before, so a
                // first-time user sees the dialog without it.
                if (PrefsUtil.getLong("INSTA_TIME_RESET_LOGIN") > 0)
                    Toast.makeText(requireActivity(), "Your login session has expired, please log in again to continue downloading", Toast.LENGTH_SHORT).show();
                createLoginDialog();
                loginDialog.show();
            }
        } else {
            // The dialog opens before the request, and both callback paths close it through
            // onResponse or onError.
            showProgress();
            try {
                if (instaUrl.startsWith("https://www.instagram.com/")) {
                    // The post address is passed to ApiClient.getClient and the saved login key to
                    // getPostData; enqueue runs the request asynchronously.
                    ApiClient.getClient(instaUrl)
                            .create(ApiService.class)
                            .getPostData(PrefsUtil.getString("INSTA_KEY_LOGIN"))
                            .enqueue(new retrofit2.Callback<GraphQlContainer>() {
                                @Override
                                public void onResponse(retrofit2.Call<GraphQlContainer> call, Response<GraphQlContainer> response) {
                                    // Retrofit's body() is null for a response that is not
                                    // successful, and that case reaches the null branch of
                                    // onResponse.
                                    callback.onResponse(response.body());
                                }

                                @Override
                                public void onFailure(retrofit2.Call<GraphQlContainer> call, Throwable t) {
                                    callback.onError();
                                }
                            });
                }
            } catch (Exception e) {
                // Handles failures raised while building or enqueuing the request, before any
                // callback runs.
                mHowTo.setVisibility(View.VISIBLE);
                mViewMain.setVisibility(View.GONE);
                hideProgress();
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onResponse(GraphQlContainer response) {
        mediaItems.clear();
        hideProgress();
        if (response != null) {

            ShortCodeMedia shortCodeMedia = response.getGraphql().getShortCodeMedia();

            // Posts with several items have sidecar children, and each child becomes one entry in
            // list order.
            if (shortCodeMedia.getEdgeSidecarToChildren() != null) {
                ArrayList<EdgeEntry> children = shortCodeMedia.getEdgeSidecarToChildren().getEdgesList();
                for (int i = 0; i < children.size(); i++) {

                    MediaNode mediaNode = children.get(i).getNode();
                    // Videos take the video URL and images take getUrl; both use the first
                    // thumbnail as the preview image.
                    if (mediaNode.isVideo()) {
                        MediaLink mediaLink = new MediaLink(mediaNode.isVideo(), mediaNode.getVideoUrl(),
                                mediaNode.getThumbList().get(0).urlThumb);
                        mediaItems.add(mediaLink);
                    } else {
                        MediaLink mediaLink = new MediaLink(mediaNode.isVideo(), mediaNode.getUrl(),
                                mediaNode.getThumbList().get(0).urlThumb);
                        mediaItems.add(mediaLink);
                    }

                }

            } else {
                // A single-item post uses the video URL when it is a video, and the display URL
                // otherwise.
                if (shortCodeMedia.isVideo()) {

                    MediaLink mediaLink = new MediaLink(shortCodeMedia.isVideo(), shortCodeMedia.getVideoUrl(),
                            shortCodeMedia.getThumbList().get(0).urlThumb);
                    mediaItems.add(mediaLink);
                } else {
                    MediaLink mediaLink = new MediaLink(shortCodeMedia.isVideo(), shortCodeMedia.getDisplayUrl(),
                            shortCodeMedia.getThumbList().get(0).urlThumb);
                    mediaItems.add(mediaLink);
                }
            }
            // Example: three children give a hidden how-to, a visible main view, a visible multi
            // icon, and a video badge decided by the first child.
            mHowTo.setVisibility(mediaItems.size() > 0 ? View.GONE : View.VISIBLE);
            mViewMain.setVisibility(mediaItems.size() > 0 ? View.VISIBLE : View.GONE);

            ivMulti.setVisibility(mediaItems.size() > 1 ? View.VISIBLE : View.GONE);

            ivThumbVideo.setVisibility(mediaItems.get(0).isVideo() ? View.VISIBLE : View.GONE);
            // Loads the first item's thumbnail and skips Glide's memory cache for this preview.
            GlideApp.with(requireActivity())
                    .load(mediaItems.get(0).getThumb())
                    .skipMemoryCache(true)
                    .into(ivDisplay);

        } else {
            // A null body, such as from an unsuccessful HTTP status, shows the how-to view again.
            mHowTo.setVisibility(View.VISIBLE);
            mViewMain.setVisibility(View.GONE);

        }



    }
}
