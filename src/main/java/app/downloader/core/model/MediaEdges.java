/*
 * Gson model for a JSON "edges" array, each entry wrapping one media node.
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MediaEdges {

    @SerializedName("edges")
    public ArrayList<EdgeEntry> edgesList;

    public ArrayList<EdgeEntry> getEdgesList() {
        return edgesList;
    }
}
