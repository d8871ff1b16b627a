/*
 * A BaseFragment list of the DownloadManager's unfinished downloads. loadData wraps each live
 * DownloadInfo in a DownloadItem and hands them to an adapter whose rows are DownloadView
 * instances. A row click asks for confirmation, then sends a cancel through DownloadService and
 * reloads. While its view exists, the fragment is registered on the default EventBus and reloads
 * on a completion status or a canceled-item event.
 */
package app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sydetor.instadownload.R;
import com.sydetor.instadownload.service.DownloadService;
import com.sydetor.instadownload.view.customview.DownloadView;
import com.sydetor.instadownload.view.fragment.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.core.common.ui.adapter.BaseRecyclerAdapter;
import app.downloader.DownloadManager;
import app.downloader.core.download.DownloadInfo;
import app.downloader.core.model.DownloadItem;
import app.downloader.core.model.DownloadItemHolder;

/**
 * Lists the unfinished downloads; tapping a row offers to cancel it.
 */
public class DownloadFragment extends BaseFragment<DownloadFragment.ViewHolder, DownloadItem> {

    public DownloadFragment() {
        useLinearLayout = true;
    }

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    public void reloadDownloads() {
        loadData();
    }

    @Override
    public BaseRecyclerAdapter<ViewHolder, DownloadItem> createAdapter() {
        return new BaseRecyclerAdapter<ViewHolder, DownloadItem>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflating with the parent and attachToRoot false keeps the parent's layout
                // params without adding the view twice.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
                ViewHolder holder = new ViewHolder(view);
                // The position is read at click time, not captured at creation, because rows shift
                // as items are removed.
                view.setOnClickListener(v -> notifyModelClick(v, holder.getBindingAdapterPosition()));
                return holder;
            }

            // The root view of item_download must be a DownloadView, or the cast in this method
            // throws.
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ((DownloadView) holder.itemView).setDownloadItem(getItem(position));
            }
        };
    }

    @Override
    public void loadData() {
        // BaseFragment.onResume can run before the adapter exists.
        if (adapter == null) {
            return;
        }
        // The list is rebuilt from the manager's current state each time; setItems then drops
        // selections of rows that are gone.
        List<DownloadItem> items = new ArrayList<>();
        for (DownloadInfo info : DownloadManager.getInstance().getUnfinishedDownloads()) {
            items.add(new DownloadItem(info));
        }
        adapter.setItems(items);
        // The empty view and the list are switched together, so only one of them is visible.
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClicked(View view, DownloadItem item, int position) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    DownloadService.sendCancel(getContext(), item);
                    // Reloads at once; onDownloadCanceled may reload again when the canceled event
                    // arrives.
                    reloadDownloads();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView registers once per view lifetime,
        // since EventBus throws when an object registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * DownloadView posts 6 when its download completes.
     */
    @Subscribe
    public void onDownloadCompleted(Integer status) {
        // Any other Integer posted on the bus is ignored.
        if (status == 6) {
            reloadDownloads();
        }
    }

    /**
     * A canceled download (status 0) leaves the list once the service has cancelled it.
     */
    @Subscribe
    public void onDownloadCanceled(DownloadItemHolder event) {
        if (event.mDownloadItem.getStatus() == 0) {
            reloadDownloads();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
