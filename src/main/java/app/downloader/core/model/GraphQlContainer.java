/*
 * Top-level Gson model whose "graphql" object holds the short-code media container.
 */
package app.downloader.core.model;

import com.google.gson.annotations.SerializedName;

public class GraphQlContainer {

    @SerializedName("graphql")
    public ShortCodeContainer graphql;

    public ShortCodeContainer getGraphql() {
        return graphql;
    }

}
