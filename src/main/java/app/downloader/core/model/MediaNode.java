/*
 * Gson model of one child media item in an edges list. It holds a video flag, the "display_url"
 * read into url, the video URL, and the "display_resources" read into thumbList. Fields missing
 * from the JSON stay null or false.
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MediaNode {

    @SerializedName("is_video")
    public boolean isVideo;

    @SerializedName("display_url")
    public String url;

    @SerializedName("video_url")
    public String videoUrl;

    @SerializedName("display_resources")
    public ArrayList<ThumbResource> thumbList;

    public ArrayList<ThumbResource> getThumbList() {
        return thumbList;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

}
