/*
 * Keeps the shown rows and a selected subset in two lists and matches items by equals. Each
 * mutation sends the matching RecyclerView notification so rows redraw. Subclasses supply view
 * holders and binding, and route row clicks through notifyModelClick to the registered listener.
 * setItems, remove and removeSelected also prune selections of rows that leave.
 */
package app.core.common.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.downloader.core.callback.ModelClickListener;

/**
 * Adapter base that holds the items and the selected subset. Every change notifies the
 * RecyclerView.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, Model> extends RecyclerView.Adapter<VH> {
    public List<Model> items = new ArrayList<>();
    public List<Model> selectedItems = new ArrayList<>();
    public boolean selectionEnabled;
    public ModelClickListener<Model> modelClickListener;

    public void setItems(List<Model> items) {
        // The list is copied, so later changes by the caller do not reach the adapter without
        // another setItems.
        this.items = new ArrayList<>(items);
        // Selections of items that are gone are dropped.
        selectedItems.retainAll(this.items);
        notifyDataSetChanged();
    }

    public Model getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stable ids come from the item's hashCode, so equal items keep their id across reloads.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void remove(Model item) {
        // Matching is by equals and only the first equal item is removed; notifyItemRemoved lets
        // that row animate out instead of rebinding everything.
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        items.remove(position);
        selectedItems.remove(item);
        notifyItemRemoved(position);
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        notifyDataSetChanged();
    }

    public boolean isSelected(Model item) {
        return selectedItems.contains(item);
    }

    public void setSelected(Model item, boolean selected) {
        // Removing first keeps an item in the selection at most once, even when it is set selected
        // twice.
        selectedItems.remove(item);
        if (selected) {
            selectedItems.add(item);
        }
        // Selecting an item that is not shown still records it but notifies nothing.
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public List<Model> getSelectedItems() {
        // A copy, so callers may change it while the adapter keeps its own list.
        return new ArrayList<>(selectedItems);
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void setAllSelected(boolean selected) {
        selectedItems.clear();
        if (selected) {
            selectedItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeSelected() {
        // removeAll drops every item equal to a selected one, duplicates included.
        items.removeAll(selectedItems);
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setOnModelClickListener(ModelClickListener<Model> listener) {
        this.modelClickListener = listener;
    }

    /**
     * Subclasses call this from a row click with the holder's adapter position.
     */
    public final void notifyModelClick(View view, int position) {
        // getBindingAdapterPosition gives NO_POSITION during layout changes; such clicks, and
        // clicks with no listener set, are dropped.
        if (modelClickListener != null && position != RecyclerView.NO_POSITION) {
            modelClickListener.onModelClick(view, getItem(position), position);
        }
    }
}
