/*
 * Binds the four views of the shared recycler layout into a BaseFragment's fields. Every id is
 * required and must match the cast type, so a missing or mismatched view fails at bind time.
 * unbind nulls those fields and drops the target, leaving the fragment without views until the
 * next bind.
 */
package com.sydetor.instadownload.view.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydetor.instadownload.R;

public class BaseFragment_ViewBinding implements Unbinder {
  public BaseFragment target;

  public BaseFragment_ViewBinding(BaseFragment target, View source) {
    this.target = target;
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mEmptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.nativeAds = Utils.findRequiredViewAsType(source, R.id.native_ads, "field 'nativeAds'", FrameLayout.class);
    target.nativeAdsHeader = Utils.findRequiredViewAsType(source, R.id.adContainerView, "field 'nativeAdsHeader'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Releases the bound views.
    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.nativeAds = null;
    target.nativeAdsHeader = null;
    target = null;
  }
}
