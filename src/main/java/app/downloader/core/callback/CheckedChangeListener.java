/*
 * Reports a compound button's new checked state together with its item.
 */
package app.downloader.core.callback;

import android.widget.CompoundButton;

public interface CheckedChangeListener<T> {
    void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, T item);
}
