/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer, which no registry serves. Instead of a
 * local proxy it keeps fetched audio in cacheDir/audio-cache (file name = MD5 of the URL): a
 * complete cached file is answered as its file Uri, otherwise the original URL is answered and the
 * file is fetched in the background for next time.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";

    private final File cacheDir;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Set<String> fetching = ConcurrentHashMap.newKeySet();

    /**
     * The library's constructor starts a local proxy, and its default cache is trimmed to a size
     * limit. Here nothing listens on a port, and nothing limits the size of the audio-cache
     * folder.
     */
    public HttpProxyCacheServer(Context context) {
        this.cacheDir = new File(context.getCacheDir(), "audio-cache");
    }

    public String getProxyUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return url;
        }
        File file = new File(cacheDir, md5(url));
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (fetching.add(url)) {
            worker.execute(() -> fetch(url, file));
        }
        return url;
    }

    private void fetch(String url, File file) {
        File temp = new File(cacheDir, file.getName() + ".download");
        try {
            cacheDir.mkdirs();
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
        } catch (Exception e) {
            Log.w(TAG, "caching " + url + " failed", e);
            temp.delete();
        } finally {
            fetching.remove(url);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
