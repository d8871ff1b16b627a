/*
 * Long-click callback carrying the view and its item, returning a boolean.
 */
package app.downloader.core.callback;

import android.view.View;

public interface ItemLongClickListener<T> {
    boolean onItemLongClick(View view, T item);
}
