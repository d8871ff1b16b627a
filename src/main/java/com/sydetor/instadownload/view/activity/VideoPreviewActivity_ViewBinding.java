/*
 * Finds the player view and the toolbar by id in the source view and stores them in
 * VideoPreviewActivity's fields; unbind nulls both and drops its reference to the activity.
 */
package com.sydetor.instadownload.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.sydetor.instadownload.R;
import com.google.android.exoplayer2.ui.PlayerView;

import butterknife.internal.Utils;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  public VideoPreviewActivity activity;

  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity activity, View source) {
    this.activity = activity;
    // This view must be bound before the activity builds a player, since preparePlayer attaches
    // the player to it.
    activity.mPlayerView = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'mPlayerView'", PlayerView.class);
    activity.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    // Releases the bound views.
    activity.mPlayerView = null;
    activity.mToolbar = null;
    activity = null;
  }
}
