/*
 * Each public method builds an OkHttp Request for one HTTP shape (GET with a query, form POST or
 * DELETE, JSON POST, multipart upload) and hands it to enqueue. enqueue runs the request on the
 * shared OkHttpClientManager client and reads the whole body on OkHttp's worker thread. It then
 * posts the outcome to the main thread: callBack.onResponse with the body, or callBack.onFailure
 * for a network error, a failed body read or a non-2xx status. An IOException or
 * InterruptedException thrown by onResponse itself is also handed to onFailure.
 */
package com.cn.galranex.http.tools.okhttp;

import com.cn.galranex.utils.HandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests through the shared client. Form values are sent as text, a null value as an
 * empty one. The callback gets the body of a 2xx answer, else the failure, on the main thread.
 */
public class OkHttpUtil {

    /**
     * Sends the URL exactly as given; the map variant calls this once it has added the query.
     */
    public static void okHttpGet(String url, CallBackUtil.CallBackString callBack) {
        enqueue(new Request.Builder().url(url).get().build(), callBack);
    }

    /** Sends paramsMap as the query, after what url already holds. */
    public static void okHttpGet(String url, Map<String, ?> paramsMap, CallBackUtil.CallBackString callBack) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse. This happens on
        // the caller's thread before anything is sent, so through Api.handle it becomes a channel
        // error in register.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, ?> entry : paramsMap.entrySet()) {
            // addQueryParameter encodes the name and value, and keeps any query the URL already
            // had. For example, {"offset": 20} adds "offset=20", and a null value adds "offset="
            // rather than being dropped.
            builder.addQueryParameter(entry.getKey(), textOf(entry.getValue()));
        }
        okHttpGet(builder.build().toString(), callBack);
    }

    public static void okHttpPost(String url, Map<String, ?> paramsMap, CallBackUtil.CallBackString callBack) {
        enqueue(new Request.Builder().url(url).post(formBody(paramsMap)).build(), callBack);
    }

    public static void okHttpDelete(String url, Map<String, ?> paramsMap, CallBackUtil.CallBackString callBack) {
        enqueue(new Request.Builder().url(url).delete(formBody(paramsMap)).build(), callBack);
    }

    public static void okHttpPostJson(String url, String json, CallBackUtil.CallBackString callBack) {
        // The JSON text is sent unchanged as the body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body).build(), callBack);
    }

    public static void okHttpUploadFile(String url, Map<String, ?> paramsMap, File file, String fileKey, String fileType,
                                        CallBackUtil.CallBackString callBack) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, ?> entry : paramsMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), textOf(entry.getValue()));
        }
        // The file part is added after every form field, so it comes last in the body, with the
        // file's own name as filename. The file is read only when the request is written, so a
        // missing file surfaces later through onFailure.
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(fileType), file));
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callBack);
    }

    /**
     * Builds a URL-encoded form, for example {"recall_id": "42"} gives the body "recall_id=42".
     */
    private static RequestBody formBody(Map<String, ?> paramsMap) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, ?> entry : paramsMap.entrySet()) {
            builder.add(entry.getKey(), textOf(entry.getValue()));
        }
        return builder.build();
    }

    private static String textOf(Object value) {
        // For example, Integer 3 gives "3" and null gives "".
        return value == null ? "" : String.valueOf(value);
    }

    private static void enqueue(Request request, CallBackUtil.CallBackString callBack) {
        // OkHttp runs the call and its callbacks on its own dispatcher threads, which is why every
        // outcome is posted to the main thread.
        OkHttpClientManager.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HandlerUtil.runOnUiThread(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // Read here, off the main thread, because reading the stream can block;
                    // string() also closes the body.
                    body = response.body().string();
                } catch (IOException e) {
                    // A body cut off on the way is a failure too, or the caller would wait forever.
                    onFailure(call, e);
                    return;
                }
                HandlerUtil.runOnUiThread(() -> {
                    try {
                        // The status is checked after the body is read so the error carries it.
                        // For example, a 500 with body "oops" fails with "HTTP 500: oops".
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + ": " + body);
                        }
                        callBack.onResponse(body);
                    } catch (IOException | InterruptedException e) {
                        // This also catches what the callback's own onResponse throws, so
                        // onFailure can follow an onResponse that had already started.
                        callBack.onFailure(call, e);
                    }
                });
            }
        });
    }
}
