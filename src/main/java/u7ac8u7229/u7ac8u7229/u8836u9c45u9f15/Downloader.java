/*
 * Downloads one URL to a file and opens the system installer for an APK. The builder methods set
 * url, path and listener, and all three must be set before start(). start() posts each listener
 * callback to the main looper through a single Handler and streams the body on a new thread. The
 * static install method is independent of any builder instance.
 */
package u7ac8u7229.u7ac8u7229.u8836u9c45u9f15;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    private String url;
    private String path;
    private DownloadListener listener;

    /**
     * Each call returns a fresh instance; the context is not kept.
     */
    public static Downloader with(Context context) {
        return new Downloader();
    }

    public Downloader url(String url) {
        this.url = url;
        return this;
    }

    public Downloader path(String path) {
        this.path = path;
        return this;
    }

    public Downloader listener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // onStart is posted before the thread starts, so it reaches the main thread ahead of any
        // progress callback.
        handler.post(() -> listener.onStart());
        new Thread(() -> {
            try {
                File file = new File(path);
                // Creates missing parent folders so the FileOutputStream below can open the target
                // path.
                file.getParentFile().mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    long total = conn.getContentLengthLong();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // A content length of -1 (unknown) or 0 skips progress entirely. With
                        // 20000 bytes read in full 8192-byte chunks, the posts are (20000, 8192),
                        // (20000, 16384) and (20000, 20000).
                        if (total > 0) {
                            // The running count is copied into a final local because the lambda
                            // may run after current has grown.
                            final long done = current;
                            handler.post(() -> listener.onLoading(total, done));
                        }
                    }
                } finally {
                    conn.disconnect();
                }
                // This runs only after both streams have closed without error; a failure in
                // reading, writing or closing goes to onFail instead.
                handler.post(() -> listener.onComplete(file.getAbsolutePath()));
            } catch (Exception e) {
                handler.post(() -> listener.onFail(e));
            }
        }).start();
    }

    public static void install(Context context, String path, InstallCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider.getUriForFile throws for a path outside the provider's configured
            // roots, and that exception reaches callback.onFail.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)), "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer, and the read grant lets
            // the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            // Reports only that the installer activity was started, not that installation
            // finished.
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFail(e);
        }
    }

    public interface DownloadListener {
        void onStart();

        void onLoading(long total, long current);

        void onComplete(String path);

        void cancle();

        void onFail(Exception e);
    }

    public interface InstallCallback {
        void onSuccess();

        void onFail(Exception e);
    }
}
