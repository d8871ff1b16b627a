/*
 * Gson model reading the "shortcode_media" object under "graphql" into a ShortCodeMedia.
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

public class ShortCodeContainer {

    @SerializedName("shortcode_media")
    public ShortCodeMedia mShortCodeMedia;

    public ShortCodeMedia getShortCodeMedia() {
        return mShortCodeMedia;
    }
}
