/*
 * Shows the launch screen for three seconds, then starts HomeActivity and finishes itself so back
 * does not return to it.
 */
package com.sydetor.instadownload.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    public Runnable openHomeRunnable = () -> {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    };
    /**
     * The handler and the runnable are fields so onDestroy can cancel the exact callback that
     * onCreate posted.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delay is in milliseconds.
        handler.postDelayed(openHomeRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        // Leaving within the delay drops the pending start of the home screen.
        handler.removeCallbacks(openHomeRunnable);
        super.onDestroy();
    }
}
