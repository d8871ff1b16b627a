/*
 * Shows one download's URL, a progress bar, a percent-and-size line and a pause/resume button, and
 * keeps them current from download events. ButterKnife binds the child views in onFinishInflate,
 * so setDownloadItem and updateView may run only after inflation has finished. The injected event
 * bus is registered while the view is attached, and each DownloadItemHolder whose URL matches the
 * shown item replaces that item and redraws the view. A button click sends either a pause or a
 * download request to DownloadService, depending on the item's current status.
 */
package com.sydetor.instadownload.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydetor.instadownload.AppController;
import com.sydetor.instadownload.R;
import com.sydetor.instadownload.service.DownloadService;

import java.util.Locale;

import javax.inject.Inject;

import app.downloader.core.model.DownloadItem;
import app.downloader.core.model.DownloadItemHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Download view
 */

public class DownloadView extends FrameLayout {
    @BindView(R.id.card)
    public DownloadView mDownloadView;
    @BindView(R.id.btnDownload)
    public ImageButton mDownloadButton;
    @BindView(R.id.progressBar)
    public ProgressBar mProgressBar;
    @BindView(R.id.tvDownloadPerSize)
    public TextView mTvDownloadPerSize;
    @BindView(R.id.tvName)
    public TextView mTvName;
    @BindView(R.id.txt_pause_percent)
    public TextView txtPause;

    /**
     * Filled by the app component's inject call in every constructor, so it is set before
     * onAttachedToWindow registers with it.
     */
    @Inject
    public EventBus eventBus;

    /**
     * Null until setDownloadItem; onDownloadProcessEvent ignores all events while it is null.
     */
    public DownloadItem downloadItem;

    public DownloadView(Context context) {
        super(context);
        AppController.getInstance().getComponent().inject(this);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppController.getInstance().getComponent().inject(this);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppController.getInstance().getComponent().inject(this);
    }

    /**
     * Updates item
     *
     * @param downloadItem downloadItem
     */
    public void setDownloadItem(DownloadItem downloadItem) {
        this.downloadItem = downloadItem;
        updateView(downloadItem);
    }

    /**
     * Updates view
     *
     * @param downloadItem downloadItem
     */
    public final void updateView(DownloadItem downloadItem) {
        mTvName.setText(downloadItem.getUrl());
        mProgressBar.setProgress(downloadItem.getProgress());
        // Example: progress 42 with per-size text S shows "42%, S". Locale.ENGLISH keeps the
        // digits ASCII whatever the device locale is.
        mTvDownloadPerSize.setText(String.format(Locale.ENGLISH, "%d%%, %s", downloadItem.getProgress(), downloadItem.getDownloadPerSize()));
        // Status 3 shows the pause icon and hides the pause text. Statuses 4 and 5 show the resume
        // icon and the pause text. Status 6 only posts the Integer 6 on the default EventBus and
        // leaves the button as it was. Any other status updates only the name, progress and text.
        if (downloadItem.getStatus() == 3) {
            txtPause.setVisibility(GONE);
            mDownloadButton.setImageResource(R.drawable.ic_pause);
        }else if(downloadItem.getStatus() == 4 || downloadItem.getStatus() == 5) {
            txtPause.setVisibility(VISIBLE);
            mDownloadButton.setImageResource(R.drawable.ic_resume);
        }else if(downloadItem.getStatus() == 6){
            EventBus.getDefault().post(6);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow means the bus holds this view
        // only while it is on screen.
        eventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        eventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @OnClick(R.id.btnDownload)
    public void onDownloadClicked() {
        // Statuses 3 and 1 send a pause. Every other status, including 4, 5 and 6, sends a
        // download request for the same item.
        if (downloadItem.getStatus() == 3 || downloadItem.getStatus() == 1) {
            DownloadService.sendPause(getContext(), downloadItem);
        } else {
            DownloadService.sendDownload(getContext(), downloadItem);
        }
    }

    @Subscribe
    public void onDownloadProcessEvent(DownloadItemHolder event) {
        // Items are matched by URL, so every attached view showing that URL follows the same
        // events. The event's item replaces the stored reference.
        if (downloadItem != null && downloadItem.getUrl().equals(event.mDownloadItem.getUrl())) {
            downloadItem = event.mDownloadItem;
            updateView(downloadItem);
        }
    }

}
