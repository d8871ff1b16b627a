/*
 * Plays a local video file, passed as the "VIDEO_PATH" intent extra, in an ExoPlayer view under a
 * back-arrow toolbar. onCreate binds the views and builds a first player; every onResume releases
 * the current player and builds a new one, then seeks to the position and play state saved in
 * onPause. When playback ends, or a seek lands at the end, the player rewinds to the start and
 * pauses. Back and the up arrow both go through exitPreview, which requests an interstitial ad and
 * finishes.
 */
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public class VideoPreviewActivity extends AppCompatActivity
    implements Player.EventListener {
  @BindView(R.id.video_preview) public PlayerView mPlayerView;
  @BindView(R.id.toolbar) public Toolbar mToolbar;
  public String videoPath;
  public SimpleExoPlayer player;
  /**
   * playWhenReady and playbackPosition carry the play state from onPause to onResume; they start
   * as playing from position zero.
   */
  public boolean playWhenReady = true;
  public long playbackPosition;

  public final void exitPreview() {
    InterstitialAdManager.getInstance().showAd(() -> {
    });
    finish();
  }

  public final void setupViews() {
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    Intent intent = getIntent();
    if (intent != null) {
      videoPath = intent.getStringExtra("VIDEO_PATH");
      // A missing or empty path skips building the player here.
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
    // Binding has to come before setupViews, because preparePlayer attaches the player to
    // mPlayerView.
    ButterKnife.bind(this);
    setupViews();
  }

  @Override public void onDestroy() {
    // player is still null if building it threw or was never attempted, hence the check.
    if (player != null) {
      player.release();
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
    // The play state is recorded before playback is paused, so it reflects whether the user had
    // the video running; the position is kept for onResume to seek to.
    playWhenReady = player.getPlayWhenReady();
    player.setPlayWhenReady(false);
    playbackPosition = player.getCurrentPosition();
  }

  @Override public void onResume() {
    super.onResume();
    // Each resume builds a fresh player through preparePlayer, so any earlier one is passed to release()
    // first.
    if (player != null) {
      player.release();
    }
    preparePlayer();
    // On the first resume the saved position is zero, the start of the file.
    player.seekTo(playbackPosition);
    if (playWhenReady) {
      player.setPlayWhenReady(true);
    } else {
      player.setPlayWhenReady(false);
    }
    player.prepare();
  }

  public final void preparePlayer() {
    try {
      // A DefaultTrackSelector with default parameters picks the tracks automatically.
      player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
      mPlayerView.requestFocus();
      mPlayerView.setPlayer(player);
      player.addListener(this);

      Uri mp4VideoUri;
      // From API 24 the file is opened through the FileProvider content URI; older versions use a
      // plain file URI.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        mp4VideoUri = FileProvider.getUriForFile(this,
            "com.example.instadownload.fileprovider", new File(videoPath));
      } else {
        mp4VideoUri = Uri.fromFile(new File(videoPath));
      }
      // The data source factory serves both content and file URIs; its user agent is built from
      // the app name.
      DefaultDataSourceFactory dataSourceFactory =
          new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)),
              new DefaultBandwidthMeter());
      // A progressive source plays a single container file such as MP4 rather than an adaptive
      // stream.
      ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
          .createMediaSource(mp4VideoUri);

      player.prepare(videoSource);
      player.setPlayWhenReady(true);
    } catch (Exception e) {
      // Any exception in these steps is only logged, which can leave player null or unprepared.
      Log.d("VideoPlayer", e.toString());
    }
  }

  /**
   * These listener callbacks are left empty; only the ended state and seek completion are acted
   * on.
   */
  @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

  }

  @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

  }

  @Override public void onLoadingChanged(boolean isLoading) {

  }

  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    // At STATE_ENDED, seeking to 0 and clearing playWhenReady leaves the video paused on its first
    // frame, so pressing play starts it over.
    if (playbackState == Player.STATE_ENDED) {
      player.seekTo(0L);
      player.setPlayWhenReady(false);
    }
  }

  @Override public void onRepeatModeChanged(int repeatMode) {

  }

  @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

  }

  @Override public void onPlayerError(ExoPlaybackException error) {

  }

  @Override public void onPositionDiscontinuity(int reason) {

  }

  @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override public void onSeekProcessed() {
    // A seek that lands exactly at the duration, such as dragging the scrubber to the end, is
    // treated like playback ending.
    if (player.getCurrentPosition() == player.getDuration()) {
      player.seekTo(0L);
      player.setPlayWhenReady(false);
    }
  }
}
