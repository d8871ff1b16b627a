/*
 * Wires the home screen's toolbar, bottom navigation bar and content container into HomeActivity's
 * fields by looking each one up by id in the source view; unbind clears those fields and the
 * binding's own activity reference again.
 */
package com.sydetor.instadownload.view.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.sydetor.instadownload.R;

import butterknife.internal.Utils;

public class HomeActivity_ViewBinding implements Unbinder {
  public HomeActivity activity;

  public HomeActivity_ViewBinding(HomeActivity activity, View source) {
    this.activity = activity;
    // Each lookup is required: a missing id or a view of the wrong class makes the ButterKnife
    // helper throw, and the quoted field name is used in that error message.
    activity.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    activity.bottomNavigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigation'", AHBottomNavigation.class);
    activity.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Releases the bound views.
    activity.mToolbar = null;
    activity.bottomNavigation = null;
    activity.mContainer = null;
    activity = null;
  }
}
