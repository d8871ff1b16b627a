/*
 * Single-method callback delivering one value of type T.
 */
package app.downloader.core.callback;

public interface ValueCallback<T> {
    void onValue(T value);
}
