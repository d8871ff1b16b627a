/*
 * Gson model of one post's media. It holds a video flag, display and video URLs, a thumbnail
 * source and sized display resources. Child media nodes sit under "edge_sidecar_to_children",
 * reached through MediaEdges and EdgeEntry. Any field missing from the JSON stays null or false,
 * so callers must check before reading.
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShortCodeMedia {

    @SerializedName("is_video")
    public boolean isVideo;

    @SerializedName("display_url")
    public String displayUrl;

    @SerializedName("video_url")
    public String videoUrl;

    @SerializedName("thumbnail_src")
    public String srcThumb;

    @SerializedName("display_resources")
    public ArrayList<ThumbResource> thumbList;

    @SerializedName("edge_sidecar_to_children")
    public MediaEdges mEdgeSidecarToChildren;

    public String getDisplayUrl() {
        return displayUrl;
    }

    public MediaEdges getEdgeSidecarToChildren() {
        return mEdgeSidecarToChildren;
    }

    public ArrayList<ThumbResource> getThumbList() {
        return thumbList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

}
