/*
 * Shows one image file full screen in a zoomable view and lets the user share it through the
 * system chooser or delete it after a confirmation dialog. The path arrives as the "insta_path"
 * intent extra; initViews decodes it into a bitmap once, and both menu actions later rebuild a
 * File from the stored sourcePath. The layout id and initViews are the hooks this class fills in
 * for BaseActivity.
 */
package com.sydetor.instadownload.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.sydetor.instadownload.R;
import com.sydetor.instadownload.view.customview.TouchImageView;

import java.io.File;

import app.core.common.util.BitmapDecoder;

public class PreviewActivity extends BaseActivity {
  @BindView(R.id.toolbar) public Toolbar mToolbar;
  @BindView(R.id.image_preview) public TouchImageView mPreview;
  public String sourcePath;
  @Override public int getLayoutResId() {
    return R.layout.activity_slide_view;
  }

  @Override public void initViews() {
    setupToolbar();
    // Kept in a field because the share and delete handlers build their File objects from it long
    // after initViews returns.
    sourcePath = getIntent().getStringExtra("insta_path");
    Bitmap bitmap = BitmapDecoder.decodeFile(sourcePath);
    mPreview.setImageBitmap(bitmap);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_slide, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_share) {
      try {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // The shared URI is the FileProvider's content URI for sourcePath, which the receiver may
        // read; a failure to start the chooser is only logged.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
            "com.example.instadownload.fileprovider", new File(sourcePath)));
        // The read grant lets whichever app the user picks open the content URI without any file
        // access of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // createChooser wraps the send intent so the user picks the target app from a list titled
        // with the share_with string.
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_with)));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (item.getItemId() == R.id.action_delete) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle(R.string.confirm);
      dialog.setMessage(R.string.noti_delete_file);
      dialog.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
        File file = new File(sourcePath);
        file.delete();
        // After the file is removed, the media scanner broadcast for the same path lets gallery
        // indexes update; finish then closes the preview, whose image no longer exists.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Uri.fromFile(new File(sourcePath))));
        finish();
      });
      // A null listener on the negative button just dismisses the dialog and leaves the file
      // alone.
      dialog.setNegativeButton(R.string.no, null);
      dialog.show();
    } else if (item.getItemId() == android.R.id.home) {
      finish();
    }

    // Every branch still falls through to the superclass, so items not matched above keep their
    // default handling.
    return super.onOptionsItemSelected(item);
  }

  public final void setupToolbar() {
    setSupportActionBar(mToolbar);
    // getSupportActionBar returns the toolbar installed on the line above; the up arrow it shows
    // arrives as android.R.id.home.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
  }
}
