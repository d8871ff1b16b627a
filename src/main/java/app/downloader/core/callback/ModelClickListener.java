/*
 * Click callback passing the view, the model item and its position.
 */
package app.downloader.core.callback;

import android.view.View;

public interface ModelClickListener<Model> {
    void onModelClick(View view, Model item, int position);
}
