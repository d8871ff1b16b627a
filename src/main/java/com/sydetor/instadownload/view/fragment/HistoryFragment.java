/*
 * Lists downloaded media in a swipe-to-refresh RecyclerView and offers actions on each item.
 * HistoryLoadTask fills the list and hands its results to onValue. reloadHistory and stopLoading
 * keep one tracked task at a time, and a reload runs on start, on becoming visible, on activity
 * results, on swipe, and after deletes or renames. onItemAction opens a preview, or toggles
 * selection while the contextual action mode is active. onItemClick shows a popup for details,
 * delete, share, rename and, for .mp4 files only, cut. A long press starts the action mode, whose
 * menu deletes the selected files or selects all.
 */
package com.sydetor.instadownload.view.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydetor.instadownload.R;
import com.sydetor.instadownload.model.HistoryItem;
import com.sydetor.instadownload.view.activity.HomeActivity;
import com.sydetor.instadownload.view.activity.PreviewActivity;
import com.sydetor.instadownload.view.activity.VideoPreviewActivity;
import com.sydetor.instadownload.view.adapter.HistoryAdapter;

import app.downloader.core.util.PathUtils;
import app.ads.InterstitialAdManager;
import app.ads.NativeAdManager;
import app.core.common.ui.dialog.RenameDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.downloader.core.callback.CheckedChangeListener;
import app.downloader.core.callback.ItemActionListener;
import app.downloader.core.callback.ItemClickListener;
import app.downloader.core.callback.ItemLongClickListener;
import app.downloader.core.callback.ValueCallback;
import app.core.common.task.HistoryLoadTask;

/**
 *
 * A simple {@link Fragment} subclass.
 * Use the {@link HistoryFragment#newInstance} factory method to create an instance of
 * this fragment.
 */
public class HistoryFragment extends Fragment implements
        ItemActionListener<HistoryItem>, ItemLongClickListener<HistoryItem>,
        CheckedChangeListener<HistoryItem>, ItemClickListener<HistoryItem>, ValueCallback<List<HistoryItem>>, ActionMode.Callback {

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.tv_empty)
    public TextView tvEmpty;
    @BindView(R.id.rv_my_studio_list)
    public RecyclerView rvMyStudioList;
    @BindView(R.id.swipe_video)
    public SwipeRefreshLayout swipeVideo;

    @BindView(R.id.native_ads)
    public FrameLayout nativeAds;
    @BindView(R.id.adContainerView)
    public FrameLayout nativeAdsHeader;

    /**
     * Non-null only from startSupportActionMode in onItemLongClick until onDestroyActionMode.
     * onItemAction uses it to choose between preview and selection, and updateActionModeTitle
     * needs it to be set.
     */
    public ActionMode actionMode;
    public HistoryAdapter adapter;
    /**
     * Holds the current HistoryLoadTask, or null when none is tracked. stopLoading cancels and
     * clears it, and onValue clears it when results arrive.
     */
    public AsyncTask loadTask;


    /**
     * Factory method: return a new instance of HistoryFragment
     *
     * @return A new instance of fragment HistoryFragment.
     */
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Shows Progress Bar, loads Data to adapter
     */
    public void reloadHistory() {
        // show progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        rvMyStudioList.setVisibility(View.GONE);

        // hide empty text
        tvEmpty.setVisibility(View.GONE);

        // stop
        stopLoading();

        // The previous task was cancelled just above, so this field tracks only the newest run.
        // Its results come back through onValue.
        loadTask = new HistoryLoadTask(getContext(), this).execute();
    }

    /**
     * Reloads on every result; the request code, result code and data are not read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // reload
        reloadHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the menu each time it is prepared, so this screen shows no options-menu items
        // even though setHasOptionsMenu is on.
        menu.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads on every start. On the first start the adapter and views already exist, because
        // onViewCreated runs before onStart.
        reloadHistory();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NativeAdManager.getInstance().loadNativeAdWithListener(getActivity(), nativeAds, new NativeAdManager.NativeAdListener() {
            @Override
            public void onAdClosed() {
                nativeAdsHeader.setVisibility(View.GONE);
                nativeAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
            }
        });
        // A swipe calls reloadHistory, whose stopLoading turns the swipe spinner off at once and
        // shows the progress bar in its place.
        swipeVideo.setOnRefreshListener(this::reloadHistory);

        // create adapter
        adapter = new HistoryAdapter(requireActivity());
        adapter.setItemActionListener(this);
        adapter.setItemLongClickListener(this);
        adapter.setCheckedChangeListener(this);
        adapter.setItemClickListener(this);

        // set adapter
        rvMyStudioList.setAdapter(adapter);

        // layout manager
        rvMyStudioList.setLayoutManager(new LinearLayoutManager(getContext()));

        // has fixed size
        rvMyStudioList.setHasFixedSize(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes trigger a reload so the list catches files added elsewhere; before its
        // view exists, onStart does that load.
        if (isVisibleToUser && getView() != null)
            reloadHistory();
    }

    @Override
    public boolean onItemLongClick(View view, HistoryItem item) {
        // start action mode
        if (actionMode == null) {
            // The cast requires the host to be HomeActivity. startSupportActionMode calls
            // onCreateActionMode, which switches the adapter to selection mode before the toggle
            // below.
            actionMode = ((HomeActivity) getActivity()).startSupportActionMode(HistoryFragment.this);
        }

        toggleSelection(item);

        return true;
    }

    @Override
    public void onItemClick(View view, HistoryItem item) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.inflate(R.menu.popup_menu);
        // Only .mp4 paths keep the cut entry.
        if (!item.getPath().endsWith(".mp4"))
            popupMenu.getMenu().removeItem(R.id.action_cut);
        int color = ContextCompat.getColor(requireActivity(), R.color.colorPrimary);
        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
            MenuItem menuItem = popupMenu.getMenu().getItem(i);
            // getIcon is used without a null check, so every entry in popup_menu must define an
            // icon.
            menuItem.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // PopupMenu hides icons by default. This finds its private mPopup helper through
        // reflection and calls setForceShowIcon(true) on it. Any exception is printed, and the
        // menu still shows without forced icons.
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // menu item click listener
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_detail:
                    String message;
                    // Videos get an extra resolution line from the item's width and height. The
                    // size is read from disk when the entry is chosen, and File.length reports 0
                    // bytes for a missing file.
                    if (item.getPath().endsWith(".mp4")) {
                        message = getString(R.string.title) + ": " + item.getFileName() + "\n" +
                                getString(R.string.resolution) + ": " + item.getWidth() + "x" + item.getHeight() + "\n" +
                                getString(R.string.size) + ": " + Formatter.formatFileSize(getContext(), new File(item.getPath()).length()) + "\n" +
                                getString(R.string.path) + ": " + item.getPath() + "\n";
                    } else {
                        message = getString(R.string.title) + ": " + item.getFileName() + "\n" +
                                getString(R.string.size) + ": " + Formatter.formatFileSize(getContext(), new File(item.getPath()).length()) + "\n" +
                                getString(R.string.path) + ": " + item.getPath() + "\n";
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.detail);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.alert_ok_button, null);
                    dialog.show();
                    return true;
                case R.id.action_delete:
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(requireActivity());
                    deleteDialog.setTitle(R.string.confirm);
                    deleteDialog.setMessage(R.string.noti_delete_file);
                    deleteDialog.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
                        // The file is deleted first, then its media row when the item has one (id
                        // not -1). The scan lets the media index notice that the path is gone.
                        new File(item.getPath()).delete();
                        if (item.getId() != -1) {
                            requireActivity().getContentResolver().delete(Uri.parse(item.getContentUri()), null, null);
                        }
                        MediaScannerConnection.scanFile(requireActivity(), new String[]{item.getPath()}, null,
                                (path, uri) -> {
                                });
                        // The item is removed from the adapter for immediate feedback, and the
                        // list is then reloaded from storage.
                        adapter.remove(item);
                        updateEmptyState();
                        reloadHistory();
                    });
                    deleteDialog.setNegativeButton(R.string.no, null);
                    deleteDialog.show();
                    return true;
                case R.id.action_share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Items with id -1 have no media row, so they are shared through the
                    // FileProvider, which the receiver may read.
                    Uri shareUri = item.getId() == -1 ? FileProvider.getUriForFile(requireContext(),
                            "com.example.instadownload.fileprovider", new File(item.getPath())) : Uri.parse(item.getContentUri());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    // The read grant lets the receiving app open either the FileProvider URI or
                    // the media URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("video/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.insta_share)));
                    return true;
                case R.id.action_rename:
                    // Only .mp4, .jpg and .png produce an extension; any other path passes null to
                    // RenameDialog along with the download folder.
                    String type = null;
                    if (item.getPath().endsWith(".mp4"))
                        type = ".mp4";
                    else if (item.getPath().endsWith(".jpg"))
                        type = ".jpg";
                    else if (item.getPath().endsWith(".png"))
                        type = ".png";

                    RenameDialog renameDialog = new RenameDialog(requireActivity(), PathUtils.getDownloadPath(getContext()), type);
                    renameDialog.setDefaultName(item.getFileName());
                    // renameItem uses the dialog's newName as the full target path for both the
                    // rename and the scan.
                    renameDialog.setOnRenameListener(newName -> renameItem(item, newName));
                    renameDialog.show();
                    return true;
                default:
                    return false;
            }
        });

        popupMenu.show();
    }

    @Override
    public void onItemAction(View view, HistoryItem element) {
        // Outside action mode a tap opens a preview, picking the video screen by the .mp4 suffix.
        // While action mode is active, the tap toggles the item's selection instead.
        if (actionMode == null) {
            if (element.getPath().endsWith(".mp4")) {
                Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                intent.putExtra("VIDEO_PATH", element.getPath());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                intent.putExtra("insta_path", element.getPath());
                startActivity(intent);
            }
        } else {
            toggleSelection(element);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, HistoryItem element) {
        // Only refreshes the count, which relies on the action mode that updateActionModeTitle
        // dereferences.
        updateActionModeTitle();
    }

    public final void updateActionModeTitle() {
        // Example: three selected items set the title to "3".
        actionMode.setTitle(String.valueOf(adapter.getSelectedItems().size()));
    }

    @Override
    public void onDestroyView() {
        // Cancels the tracked load while swipeVideo, which stopLoading touches, is still bound.
        stopLoading();
        super.onDestroyView();
    }

    /**
     * Receives each load's results. The adapter's items are replaced as a whole, then either the
     * list or the empty text is shown.
     */
    @Override
    public void onValue(List<HistoryItem> value) {
        // stop loading
        swipeVideo.setRefreshing(false);

        // hide progress bar
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // set items
        adapter.setItems(value);

        // update visibility for empty text
        updateEmptyState();

        // stop load task
        loadTask = null;
    }

    public final void updateEmptyState() {
        // Both visibilities come from adapter.isEmpty, so exactly one of the list and the empty
        // text is visible.
        rvMyStudioList.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public final void renameItem(HistoryItem item, String newName) {
        // An invalid name shows name_file_format and returns. A failed renameTo shows save_failed
        // and returns with the old media row left in place. The old row is deleted only after a
        // successful rename.
        if (isValidFileName(newName)) {
            boolean saved = new File(item.getPath()).renameTo(new File(newName));
            if (!saved) {
                Toast.makeText(getActivity(), getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.name_file_format), Toast.LENGTH_SHORT).show();
            return;
        }
        // The old content row is removed before the scan, so the index does not keep an entry for
        // the old path.
        if (item.getId() != -1) {
            getContext().getContentResolver().delete(Uri.parse(item.getContentUri()), null, null);
        }
        // show progress bar
        progressBar.setVisibility(View.VISIBLE);
        rvMyStudioList.setVisibility(View.GONE);
        // hide empty text
        tvEmpty.setVisibility(View.GONE);
        // stop
        stopLoading();
        // The list is reloaded from inside the scan callback so that it sees the renamed file's
        // index entry. The scanner calls back on its own thread, so the reload is posted to the
        // main thread, and dropped once the fragment has left its activity (onStart reloads).
        Context context = requireContext();
        MediaScannerConnection.scanFile(getContext(), new String[]{newName}, null,
                (path1, uri) -> {
                    // A null URI means the scanner added no entry, so a row is inserted by hand: a
                    // video row for .mp4, an image row otherwise.
                    if (uri == null) {
                        boolean video = path1.endsWith(".mp4");
                        ContentValues videoValues = new ContentValues(3);
                        // The title is the file name without its folder or extension:
                        // "/x/clip.mp4" gives "clip".
                        videoValues.put(MediaStore.Video.Media.TITLE, path1.substring(path1.lastIndexOf("/") + 1, path1.lastIndexOf(".")));
                        videoValues.put(MediaStore.Video.Media.MIME_TYPE, video ? "video/*" : "image/*");
                        videoValues.put(MediaStore.Video.Media.DATA, path1);
                        // Uses the context captured before the scan, because the callback may run
                        // after the fragment has left its activity.
                        context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videoValues);
                    }
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isAdded()) {
                            loadTask = new HistoryLoadTask(getContext(), this).execute();
                        }
                    });
                });
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Tints the delete icon white each time the mode is prepared, so R.id.action_delete must
        // exist in menu_mode.
        menu.findItem(R.id.action_delete).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        ((HomeActivity) getActivity()).setActionMode(mode);
        adapter.setSelectionMode(true);
        mode.getMenuInflater().inflate(R.menu.menu_mode, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // handle menu item click
        switch (item.getItemId()) {
            case R.id.action_delete:
                // With nothing selected, the button does nothing but still reports the click as
                // handled.
                if (!adapter.getSelectedItems().isEmpty()) {
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
                    deleteDialog.setTitle(R.string.confirm);
                    deleteDialog.setMessage(R.string.noti_delete_file);
                    deleteDialog.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
                        // The interstitial's completion callback is empty, so deletion proceeds as
                        // soon as showAd returns.
                        InterstitialAdManager.getInstance().showAd(() -> {
                        });
                        // Each selected file is deleted, its media row is removed when its id is
                        // not -1, and its path is rescanned. Only after that are the items dropped
                        // from the adapter.
                        for (HistoryItem deleteFile : adapter.getSelectedItems()) {
                            new File(deleteFile.getPath()).delete();
                            if (deleteFile.getId() != -1) {
                                getContext().getContentResolver().delete(Uri.parse(deleteFile.getContentUri()), null, null);
                            }
                            MediaScannerConnection.scanFile(requireActivity(), new String[]{deleteFile.getPath()}, null, (path, uri) -> {
                            });
                        }
                        adapter.removeSelected();
                        updateEmptyState();
                        reloadHistory();
                        // Finishing the mode runs onDestroyActionMode, which leaves selection mode
                        // and nulls actionMode.
                        actionMode.finish();
                    });
                    deleteDialog.setNegativeButton(R.string.no, null);
                    deleteDialog.show();
                }
                return true;
            case R.id.action_select_all:
                adapter.selectAll();
                updateActionModeTitle();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared first so that later taps in onItemAction open previews. The selection flags are
        // reset so the next action mode starts with nothing selected.
        actionMode = null;
        ((HomeActivity) getActivity()).clearActionMode(mode);
        adapter.setSelectionMode(false);
        adapter.setAllSelected(false);
    }

    /**
     * Toggle selection of list items
     *
     * @param post post
     */
    public final void toggleSelection(HistoryItem post) {
        // check for selection
        if (!adapter.isSelected(post)) {
            // select item
            adapter.setSelected(post, true);
        } else {
            adapter.setSelected(post, false);
        }

        // Example: with two items selected, toggling an unselected one sets the title to 3, and
        // toggling it again sets it back to 2.
        updateActionModeTitle();
    }


    /**
     * Stops Load task
     */
    public final void stopLoading() {
        // stop loading
        swipeVideo.setRefreshing(false);

        // cancel task
        if (loadTask != null) {
            // A task that is already cancelled is not cancelled again, and cancel(true) may
            // interrupt its worker thread. The field is cleared either way, so reloadHistory can
            // start a fresh task.
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }

            loadTask = null;
        }
    }

    /**
     * Valid file name
     */
    public Boolean isValidFileName(String fileName) {
        // Returns true only for a non-blank name with at least one character outside A-Z, a-z and
        // 0-9. For example, "clip.mp4" passes because of its dot, while "clip", null and blank
        // names return false.
        if (fileName != null && !fileName.trim().isEmpty()) {
            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
            Matcher matcher = pattern.matcher(fileName);
            return matcher.find();
        }
        return false;
    }
}
