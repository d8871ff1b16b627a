/*
 * Callback for an action on a list item, given its view.
 */
package app.downloader.core.callback;

import android.view.View;

public interface ItemActionListener<T> {
    void onItemAction(View v, T item);
}
