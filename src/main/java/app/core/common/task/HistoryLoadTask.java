/*
 * Builds the download history on a background thread. It lists the download folder, sorts the
 * entries by modification time, skips directories, and for each .mp4 reads width, height and
 * duration with MediaMetadataRetriever before wrapping each file in a HistoryItem. onPostExecute
 * then hands the whole list to the callback. A folder that cannot be listed yields an empty list,
 * not null.
 */
package app.core.common.task;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.sydetor.instadownload.model.HistoryItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.downloader.core.callback.ValueCallback;
import app.downloader.core.util.PathUtils;

/**
 * Lists the files of the download folder, newest first, and hands them to the callback on the
 * main thread.
 */
public class HistoryLoadTask extends AsyncTask<Void, Void, List<HistoryItem>> {
    public Context context;
    public ValueCallback<List<HistoryItem>> callback;

    public HistoryLoadTask(Context context, ValueCallback<List<HistoryItem>> callback) {
        // The application context is kept so that a task outliving its activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected List<HistoryItem> doInBackground(Void... voids) {
        List<HistoryItem> result = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; the check below
        // handles that.
        File[] files = new File(PathUtils.getDownloadPath(context)).listFiles();
        if (files == null) {
            return result;
        }
        // Comparing b before a puts larger timestamps first, so files stamped 200 and 100 come out
        // as 200, 100.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            int width = 0;
            int height = 0;
            long duration = 0;
            // The match is case-sensitive: only names ending in lowercase .mp4 are probed, and
            // every other file keeps 0 for size and duration.
            if (file.getName().endsWith(".mp4")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException e) {
                    // An unreadable video keeps the zero values.
                } finally {
                    // release is always attempted, and its own failure is swallowed because it
                    // declares IOException on recent API levels.
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
            }
            result.add(new HistoryItem(-1, file.getName(), file.getAbsolutePath(), width, height, duration));
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<HistoryItem> historyItems) {
        callback.onValue(historyItems);
    }

    /**
     * Missing or non-numeric metadata becomes 0: null gives 0, "1080" gives 1080, "abc" gives 0.
     */
    public static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
