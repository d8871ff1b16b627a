/*
 * Gson model of one display resource, reading its "src" URL.
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

public class ThumbResource {

    @SerializedName("src")
    public String urlThumb;
}
