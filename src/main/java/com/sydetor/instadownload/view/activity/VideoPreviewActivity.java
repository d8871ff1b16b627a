package com.sydetor.instadownload.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydetor.instadownload.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;

import app.ads.InterstitialAdManager;
import k.c.b.a.h1.j_2;
import k.c.b.a.j1.q_2;
import k.c.b.a.j1.s_2;
import k.c.b.a.k0;
import k.c.b.a.k1.j0;
import k.c.b.a.n0;
import k.c.b.a.w;
import k.c.b.a.w0;
import k.c.b.a.x;
import k.c.b.a.y;

public class VideoPreviewActivity extends AppCompatActivity
    implements n0.a {
  @BindView(R.id.video_preview) public PlayerView mPlayerView;
  @BindView(R.id.toolbar) public Toolbar mToolbar;
  public String videoPath;
  public x player;
  public boolean playWhenReady = true;
  public long playbackPosition;

  public final void exitPreview() {
    // The ad callback is empty; finish() runs right away instead of waiting for the ad to close.
    InterstitialAdManager.getInstance().showAd(() -> {
    });
    finish();
  }

  public final void setupViews() {
    setSupportActionBar(mToolbar);
    k().d(true);
    k().e(false);

    Intent intent = getIntent();
    // With no intent or an empty "VIDEO_PATH" extra, no player is prepared here.
    if (intent != null) {
      videoPath = intent.getStringExtra("VIDEO_PATH");
      if (!TextUtils.isEmpty(videoPath)) {
        try {
          preparePlayer();
        } catch (Exception e) {
          Log.d("VideoPlayer", e.toString());
        }
      }
    }
  }

  @Override public void onBackPressed() {
    exitPreview();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_preview);
    ButterKnife.bind(this);
    setupViews();
  }

  @Override public void onDestroy() {
    // Null check covers the case where preparePlayer never assigned a player.
    if (player != null) {
      player.a();
    }
    super.onDestroy();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      exitPreview();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onPause() {
    super.onPause();
    // The play flag and position are saved here so onResume can reapply them to the player it
    // builds.
    playWhenReady = player.O();
    player.b(false);
    playbackPosition = player.f0();
  }

  @Override public void onResume() {
    super.onResume();
    // Each resume builds a fresh player through preparePlayer, so any earlier one is passed to a()
    // first.
    if (player != null) {
      player.a();
    }
    preparePlayer();
    // Restores the position saved in onPause; it is 0 on the first resume.
    player.a(playbackPosition);
    if (playWhenReady) {
      player.b(true);
    } else {
      player.b(false);
    }
    player.K();
  }

  public final void preparePlayer() {
    try {
      // The player is assigned before the URI is built, so it is already set even if a later step
      // throws.
      player = y.a(this, new DefaultTrackSelector());
      mPlayerView.requestFocus();
      mPlayerView.setPlayer(player);
      player.a(this);

      Uri mp4VideoUri;
      // From API 24 a FileProvider content URI is used; the authority must match a provider
      // declared for the app, or getUriForFile throws and the error is only logged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        mp4VideoUri = FileProvider.getUriForFile(this,
            "com.example.instadownload.fileprovider", new File(videoPath));
      } else {
        mp4VideoUri = Uri.fromFile(new File(videoPath));
      }
      s_2 dataSourceFactory =
          new s_2(this, j0.a(this, getString(R.string.app_name)),
              new q_2());
      k.c.b.a.f1.s_2 videoSource = new k.c.b.a.f1.s_2.b(dataSourceFactory)
          .a(mp4VideoUri);

      player.a(videoSource);
      player.b(true);
    } catch (Exception e) {
      Log.d("VideoPlayer", e.toString());
    }
  }

  @Override public void a(w0 timeline, Object manifest, int reason) {

  }

  @Override public void a(TrackGroupArray trackGroups, j_2 trackSelections) {

  }

  @Override public void a(boolean value) {

  }

  @Override public void a(boolean playWhenReady, int playbackState) {
    // state 4: playback has ended
    if (playbackState == 4) {
      player.a(0L);
      player.b(false);
    }
  }

  @Override public void b(int value) {

  }

  @Override public void b(boolean value) {

  }

  @Override public void a(w value) {

  }

  @Override public void c(int value) {

  }

  @Override public void a(k0 value) {

  }

  @Override public void c() {
    // Applies the same reset as the ended state above: rewind to 0 and stop auto-play.
    if (player.f0() == player.u()) {
      player.a(0L);
      player.b(false);
    }
  }
}
