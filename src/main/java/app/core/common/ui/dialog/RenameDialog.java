package app.core.common.ui.dialog;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sydetor.instadownload.R;

/**
 * Asks for a new file name. The listener gets folder + "/" + typed name + type.
 */
public class RenameDialog {
    public Activity activity;
    public String folder;
    public String type;
    public String defaultName;
    public OnRenameListener onRenameListener;

    public interface OnRenameListener {
        void onRename(String newPath);
    }

    public RenameDialog(Activity activity, String folder, String type) {
        this.activity = activity;
        this.folder = folder;
        this.type = type;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.onRenameListener = listener;
    }

    public void show() {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setText(defaultName);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rename)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onRenameListener != null) {
                        onRenameListener.onRename(folder + "/" + editText.getText().toString() + type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
