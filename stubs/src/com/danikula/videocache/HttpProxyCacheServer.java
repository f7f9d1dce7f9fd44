// Stand-in for AndroidVideoCache's HttpProxyCacheServer (the library is not available here). Instead of a
// local proxy it caches whole files: a fully cached url gives its file:// URI; otherwise the original url
// is returned and the file is fetched in the background, then the folder is trimmed (least recently used first).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A url already being fetched is not fetched again until its thread ends. A download enters the
 * cache only when its .download file is renamed, so a partly written file is never returned as
 * cached.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final long maxSize;
    private final int maxCount;
    private final Set<String> fetching = Collections.synchronizedSet(new HashSet<>());

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "video-cache");
        maxSize = builder.maxSize;
        maxCount = builder.maxCount;
    }

    public String getProxyUrl(String url) {
        File file = new File(cacheDir, fileName(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (fetching.add(url)) {
            new Thread(() -> {
                try {
                    fetch(url, file);
                    trim();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fetching.remove(url);
                }
            }, "video-cache").start();
        }
        return url;
    }

    private void fetch(String url, File file) throws Exception {
        cacheDir.mkdirs();
        File temp = new File(cacheDir, file.getName() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new java.io.IOException("Cannot move " + temp + " to " + file);
        }
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (int i = 0; i < files.length; i++) {
            size += files[i].length();
            // Both limits apply together here. In the library each of maxCacheSize and
            // maxCacheFilesCount replaces the disk-usage policy, so only the last one called
            // counts.
            if (i >= maxCount || size > maxSize) {
                files[i].delete();
            }
        }
    }

    // MD5 hex of the url, keeping the extension of its path.
    private static String fileName(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String extension = dot >= 0 && path.length() - dot <= 6 ? path.substring(dot) : "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex + extension;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private long maxSize = 512L * 1024 * 1024;
        private int maxCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
