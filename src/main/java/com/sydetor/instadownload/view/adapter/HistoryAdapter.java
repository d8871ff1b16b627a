/*
 * Binds downloaded-file rows for a RecyclerView. Each bind loads the file's thumbnail with Glide,
 * shows the file name, and shows a check box only while the base adapter's selectionEnabled flag
 * is on; the box's state comes from the base adapter's isSelected and goes back through
 * setSelected. Four listener fields start as null and are filled by their setters. They receive
 * row taps, long presses, check toggles and menu-button taps, and each callback is skipped while
 * its listener is null. ViewHolder looks up the row's four views once for each inflated row.
 */
package com.sydetor.instadownload.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sydetor.instadownload.R;
import com.sydetor.instadownload.model.HistoryItem;

import java.io.File;

import app.core.common.ui.adapter.BaseRecyclerAdapter;
import app.downloader.core.callback.CheckedChangeListener;
import app.downloader.core.callback.ItemActionListener;
import app.downloader.core.callback.ItemClickListener;
import app.downloader.core.callback.ItemLongClickListener;

/**
 * Rows of downloaded files: thumbnail, name, a check box shown in selection mode and a menu
 * button.
 */
public class HistoryAdapter extends BaseRecyclerAdapter<HistoryAdapter.ViewHolder, HistoryItem> {
    /**
     * Passed to Glide.with, which ties each thumbnail request to this activity's lifecycle.
     */
    public Activity activity;
    /**
     * Receives plain taps on the whole row.
     */
    public ItemActionListener<HistoryItem> itemActionListener;
    public ItemLongClickListener<HistoryItem> itemLongClickListener;
    public CheckedChangeListener<HistoryItem> checkedChangeListener;
    /**
     * Receives only taps on the menu button, not taps on the row.
     */
    public ItemClickListener<HistoryItem> itemClickListener;

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItemActionListener(ItemActionListener<HistoryItem> listener) {
        this.itemActionListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener<HistoryItem> listener) {
        this.itemLongClickListener = listener;
    }

    public void setCheckedChangeListener(CheckedChangeListener<HistoryItem> listener) {
        this.checkedChangeListener = listener;
    }

    public void setItemClickListener(ItemClickListener<HistoryItem> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows or hides the check boxes.
     */
    public void setSelectionMode(boolean selectionMode) {
        setSelectionEnabled(selectionMode);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies item_history's layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HistoryItem item = getItem(position);
        // Glide decodes both images and a frame of videos from the file.
        Glide.with(activity).load(new File(item.getPath())).centerCrop().into(holder.thumbnail);
        holder.name.setText(item.getFileName());
        // GONE frees the box's space, so rows shown outside selection mode have no gap.
        holder.checkBox.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        // A click listener rather than a checked-change listener, so binding never reports a change.
        holder.checkBox.setChecked(isSelected(item));
        // CheckBox toggles before its click listener runs, so isChecked already holds the new
        // state to store and report.
        holder.checkBox.setOnClickListener(v -> {
            boolean checked = holder.checkBox.isChecked();
            setSelected(item, checked);
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(holder.checkBox, checked, item);
            }
        });
        // Listeners are set again on every bind because holders are recycled and each lambda
        // captures this position's item.
        holder.itemView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                itemActionListener.onItemAction(v, item);
            }
        });
        // Returns false when no listener is set, so the long press is not consumed.
        holder.itemView.setOnLongClickListener(v ->
                itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, item));
        holder.menuButton.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, item);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;
        public CheckBox checkBox;
        public ImageButton menuButton;

        /**
         * The view lookups happen once per holder, not on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            name = itemView.findViewById(R.id.tv_file_name);
            checkBox = itemView.findViewById(R.id.cb_select);
            menuButton = itemView.findViewById(R.id.btn_menu);
        }
    }
}
