package app.downloader.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {

    /**
     * The one download folder, Download/InstaDownload on external storage, created when missing.
     */
    public static String getDownloadPath(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/InstaDownload");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
