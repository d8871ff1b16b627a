/*
 * Gson model of one edge, holding its media object under "node".
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

public class EdgeEntry {

    @SerializedName("node")
    public MediaNode node;

    public MediaNode getNode() {
        return node;
    }

}
