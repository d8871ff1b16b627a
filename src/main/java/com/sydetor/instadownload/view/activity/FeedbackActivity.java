/*
 * Screen for sending feedback text, a name and an email. The submit button runs validateInputs,
 * which sends only when all three fields are non-blank. sendFeedback posts the fields with
 * Retrofit through FeedbackService and closes the screen on either outcome, showing a toast for
 * success or for error.
 */
package com.sydetor.instadownload.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sydetor.instadownload.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.api.FeedbackService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FeedbackActivity extends AppCompatActivity {

    public EditText feedbackInput;
    public EditText nameInput;
    public EditText emailInput;

    public final void sendFeedback() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // FeedbackService supplies the path and parameters on top of this base URL. The Retrofit
        // instance and the service are created anew on each send.
        builder.baseUrl("https://docs.google.com/forms/d/e/");

        FeedbackService feedbackService = builder.build().create(FeedbackService.class);
        // The arguments go in the order feedback, name, email, and are read as typed, without
        // trimming.
        feedbackService.submitFeedback(feedbackInput.getText().toString(), nameInput.getText().toString(),
                        emailInput.getText().toString())
                .enqueue(new Callback<Void>() {
                    // Callbacks run on the main thread on Android, and this one fires for any HTTP
                    // status, so an error status is handed on as a failure.
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        // finish only schedules the close, so the toast and the field resets after
                        // it still run.
                        finish();
                        Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_submitted),
                                Toast.LENGTH_LONG).show();
                        feedbackInput.setText("");
                        nameInput.setText("");
                        emailInput.setText("");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        finish();
                        Toast.makeText(FeedbackActivity.this, "There was an error!", Toast.LENGTH_LONG).show();
                    }

                });
    }

    public final void validateInputs() {
        // A field holding only spaces counts as empty after trim; for example, '   ' has length 0.
        if (feedbackInput.getText().toString().trim().length() == 0 || nameInput.getText().toString().trim().length()
                == 0 || emailInput.getText().toString().trim().length() == 0) {
            // If any field is blank, all three fields get an error mark, not just the empty ones,
            // and nothing is sent.
            feedbackInput.setError(getString(R.string.feedback_input_hint));
            nameInput.setError(getString(R.string.valid_name));
            emailInput.setError(getString(R.string.valid_email));

            Toast.makeText(FeedbackActivity.this, getString(R.string.fill_field), Toast.LENGTH_LONG).show();

            return;
        }
        sendFeedback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing);
        collapsingToolbarLayout.setTitle(getString(R.string.app_name));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The views are looked up by id here rather than bound, because this activity extends
        // AppCompatActivity directly, not BaseActivity.
        feedbackInput = findViewById(R.id.feedback_input);
        nameInput = findViewById(R.id.name_input);
        emailInput = findViewById(R.id.email_input);

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });
    }
}
