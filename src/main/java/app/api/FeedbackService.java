/*
 * Retrofit form-encoded POST that sends the feedback text, name and email as three named fields
 * and ignores any response body.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackService {

    @FormUrlEncoded
    @POST("feedback/formResponse")
    Call<Void> submitFeedback(@Field("entry.feedback") String feedback, @Field("entry.name") String name,
                              @Field("entry.email") String email);
}
