package app.downloader.core.api;

import app.downloader.core.model.GraphQlContainer;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ApiService {

    /**
     * The post's JSON, relative to the post URL, sent with the stored sign-in cookies.
     */
    @GET("?__a=1")
    Call<GraphQlContainer> getPostData(@Header("Cookie") String cookie);
}
