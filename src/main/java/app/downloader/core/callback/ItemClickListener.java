/*
 * Callback for a click on a view bound to an item.
 */
package app.downloader.core.callback;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, T item);
}
