package app.core.common.ui.dialog;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sydetor.instadownload.R;

/**
 * Asks for a new file name. The listener gets folder + "/" + typed name + type, or the typed
 * text as it is when it is blank, so that the listener's name check can refuse it.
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
                        String name = editText.getText().toString();
                        onRenameListener.onRename(name.trim().isEmpty() ? name : folder + "/" + name + type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
