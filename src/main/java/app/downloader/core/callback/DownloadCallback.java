/*
 * Callback receiving a parsed GraphQL container on success, or a bare error signal.
 */
package app.downloader.core.callback;

import app.downloader.core.model.GraphQlContainer;

public interface DownloadCallback {
    void onResponse(GraphQlContainer graphQlContainer);

    void onError();
}
