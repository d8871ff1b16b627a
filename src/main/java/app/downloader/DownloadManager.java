package app.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.downloader.core.download.DownloadError;
import app.downloader.core.download.DownloadInfo;
import app.downloader.core.download.DownloadListener;

/**
 * Runs HTTP downloads on a few worker threads, keyed by tag. Every listener call is posted to the
 * main thread. Nothing survives a restart of the process.
 */
public class DownloadManager {

    // Task states. PAUSING and CANCELING mean the worker was asked to stop but has not yet.
    public static final int RUNNING = 0;
    public static final int PAUSING = 1;
    public static final int CANCELING = 2;
    public static final int PAUSED = 3;
    public static final int FAILED = 4;
    // File complete; onCompleted is posted but not delivered yet.
    public static final int DONE = 5;

    public static final DownloadManager INSTANCE = new DownloadManager();

    public Context context;
    public final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Known downloads by tag in enqueue order. Guarded by this.
     */
    public final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts a new download, or resumes a paused or failed one with the given listener. Ignored
     * while the tag is still running.
     */
    public void enqueue(DownloadRequest request, String tag, DownloadListener listener) {
        DownloadTask task;
        synchronized (this) {
            task = tasks.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                tasks.put(tag, task);
            } else if (task.state != PAUSED && task.state != FAILED) {
                return;
            }
            task.listener = listener;
            task.state = RUNNING;
        }
        executor.execute(task);
    }

    public synchronized void pause(String tag) {
        DownloadTask task = tasks.get(tag);
        if (task != null && task.state == RUNNING) {
            task.state = PAUSING;
        }
    }

    public synchronized void cancel(String tag) {
        DownloadTask task = tasks.get(tag);
        if (task == null) {
            return;
        }
        if (task.state == RUNNING || task.state == PAUSING) {
            // The worker deletes the file and reports onCanceled when it stops.
            task.state = CANCELING;
        } else if (task.state == PAUSED || task.state == FAILED) {
            forget(task);
            post(task.listener::onCanceled);
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask task : tasks.values()) {
            pause(task.tag);
        }
    }

    public synchronized void cancelAll() {
        for (DownloadTask task : new ArrayList<>(tasks.values())) {
            cancel(task.tag);
        }
    }

    /**
     * Downloads started and not ended yet, counting one whose onCompleted is being delivered.
     */
    public synchronized int getActiveCount() {
        int count = 0;
        for (DownloadTask task : tasks.values()) {
            if (task.state == RUNNING || task.state == PAUSING || task.state == DONE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Running, paused and failed downloads in enqueue order, as live objects.
     */
    public synchronized List<DownloadInfo> getUnfinishedDownloads() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            if (task.state != CANCELING && task.state != DONE) {
                list.add(task.info);
            }
        }
        return list;
    }

    // Deletes the task's partial file, if it wrote one, and drops the task.
    final void forget(DownloadTask task) {
        if (task.partial) {
            task.file.delete();
        }
        tasks.remove(task.tag, task);
    }

    /**
     * Ends one run of a task: a cancel request wins, then a complete file, then a pause request,
     * else the error. The terminal callback is posted under the lock so it stays ordered with the
     * onCanceled that cancel() posts.
     */
    final synchronized void finish(DownloadTask task, DownloadListener listener, boolean completed,
                                   DownloadError error) {
        if (task.state == CANCELING) {
            forget(task);
            post(listener::onCanceled);
        } else if (completed) {
            // Leaves the unfinished list now, but stays active until onCompleted has run.
            task.state = DONE;
            post(() -> {
                try {
                    listener.onCompleted();
                } finally {
                    synchronized (DownloadManager.this) {
                        tasks.remove(task.tag, task);
                    }
                }
            });
        } else if (task.state == PAUSING) {
            task.state = PAUSED;
            post(listener::onPaused);
        } else {
            task.state = FAILED;
            post(() -> listener.onFailed(error));
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static int percent(long done, long length) {
        if (length < 0) {
            return 0;
        }
        return length == 0 ? 100 : (int) (done * 100 / length);
    }

    public class DownloadTask implements Runnable {

        public final String tag;
        public final DownloadRequest request;
        public final File file;
        public final DownloadInfo info;
        public volatile DownloadListener listener;
        public volatile int state = RUNNING;
        /**
         * True once this task has written its file, so a later run may resume from its length.
         */
        public volatile boolean partial;

        public DownloadTask(String tag, DownloadRequest request) {
            this.tag = tag;
            this.request = request;
            this.file = new File(request.getDestination(), request.getTitle());
            this.info = new DownloadInfo(request.getUrl(), request.getTitle(),
                    request.getDestination());
        }

        @Override
        public void run() {
            DownloadListener l = listener;
            post(l::onStarted);
            post(l::onConnecting);
            HttpURLConnection connection = null;
            try {
                request.getDestination().mkdirs();
                long done = partial ? file.length() : 0;
                // Same-protocol redirects are followed by HttpURLConnection itself.
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                // A 3xx left here is a redirect that was not followed, e.g. http to https.
                if (code >= 300) {
                    throw new DownloadError("HTTP " + code + " for " + request.getUrl());
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    done = 0;
                }
                long contentLength = connection.getContentLengthLong();
                long length = contentLength < 0 ? -1 : done + contentLength;
                info.length = length;
                info.finished = done;
                info.progress = percent(done, length);
                post(() -> l.onConnected(length, length < 0));

                boolean eof = false;
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, done > 0)) {
                    partial = true;
                    byte[] buffer = new byte[8192];
                    long lastPost = 0;
                    while (state == RUNNING) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            eof = true;
                            break;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        int percent = percent(done, length);
                        info.finished = done;
                        info.progress = percent;
                        long now = SystemClock.uptimeMillis();
                        if (percent != lastPercent || now - lastPost >= 200) {
                            long posted = done;
                            post(() -> l.onProgress(posted, length, percent));
                            lastPercent = percent;
                            lastPost = now;
                        }
                    }
                }
                if (eof && length >= 0) {
                    if (done != length) {
                        throw new DownloadError("Got " + done + " of " + length + " bytes");
                    }
                    if (lastPercent != 100) {
                        long posted = done;
                        post(() -> l.onProgress(posted, length, 100));
                    }
                }
                finish(this, l, eof, null);
            } catch (DownloadError e) {
                finish(this, l, false, e);
            } catch (Exception e) {
                finish(this, l, false, new DownloadError(String.valueOf(e.getMessage()), e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
