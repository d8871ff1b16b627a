/*
 * Value holder pairing a media URL with its thumbnail URL and a flag marking video.
 */
package app.downloader.core.model;

public class MediaLink {

    public String url;
    public String thumb;
    public boolean isVideo;

    public MediaLink(boolean isVideo, String url, String thumb) {
        this.isVideo = isVideo;
        this.url = url;
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return isVideo;
    }

}
