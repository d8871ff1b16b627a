/*
 * Looks up the preview screen's toolbar and zoomable image view by id in the source view and
 * assigns them to PreviewActivity's fields; unbind sets both fields and its own activity reference
 * back to null.
 */
package com.sydetor.instadownload.view.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.sydetor.instadownload.R;
import com.sydetor.instadownload.view.customview.TouchImageView;

import butterknife.internal.Utils;

public class PreviewActivity_ViewBinding implements Unbinder {
  public PreviewActivity activity;

  public PreviewActivity_ViewBinding(PreviewActivity activity, View source) {
    this.activity = activity;
    activity.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // The view is class-checked as TouchImageView, so a layout placing a plain ImageView at
    // image_preview fails here.
    activity.mPreview = Utils.findRequiredViewAsType(source, R.id.image_preview, "field 'mPreview'", TouchImageView.class);
  }

  @Override
  public void unbind() {
    // Releases the bound views.
    activity.mToolbar = null;
    activity.mPreview = null;
    activity = null;
  }
}
