/*
 * Connects the fragment's annotated fields to views in the inflated layout and sends clicks on the
 * check, paste and download views to checkUrl, pasteUrl and saveInsta. The button views are kept
 * so that unbind can remove their listeners.
 */
package com.sydetor.instadownload.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

import com.sydetor.instadownload.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InstagramFragment_ViewBinding implements Unbinder {
  public View downloadButton;

  public View checkButton;

  public View pasteButton;

  /**
   * Utils.findRequiredView throws when an id is missing from the layout, and the description
   * string names the field or method in that error.
   */
  public InstagramFragment_ViewBinding(final InstagramFragment fragment, View source) {
    fragment.edtUrl = Utils.findRequiredViewAsType(source, R.id.edt_url, "field 'edtUrl'", EditText.class);
    fragment.mHowTo = Utils.findRequiredView(source, R.id.include_how_to, "field 'mHowTo'");
    fragment.mViewMain = Utils.findRequiredView(source, R.id.include_main, "field 'mViewMain'");
    fragment.ivDisplay = Utils.findRequiredViewAsType(source, R.id.ivDisplay, "field 'ivDisplay'", ImageView.class);
    fragment.ivMulti = Utils.findRequiredViewAsType(source, R.id.ivMulti, "field 'ivMulti'", ImageView.class);
    fragment.ivThumbVideo = Utils.findRequiredViewAsType(source, R.id.ivThumbVideo, "field 'ivThumbVideo'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_check, "method 'checkUrl'");
    checkButton = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.checkUrl();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_paste, "method 'pasteUrl'");
    pasteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.pasteUrl();
      }
    });
    view = Utils.findRequiredView(source, R.id.clDownload, "method 'saveInsta'");
    downloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        fragment.saveInsta();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Only the click listeners are cleared; the view fields on the fragment keep their references.
    downloadButton.setOnClickListener(null);
    checkButton.setOnClickListener(null);
    pasteButton.setOnClickListener(null);
  }
}
