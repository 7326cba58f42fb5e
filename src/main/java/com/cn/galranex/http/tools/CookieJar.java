/*
 * Keeps OkHttp cookies in memory, keyed by host, but stores them only from responses that carry a
 * MoodleSession cookie. saveFromResponse replaces the whole stored list for a host when any cookie
 * in the response matches that name. loadForRequest hands back a copy of that list for the
 * request's host, dropping one MoodleSession entry when there is more than one. Both methods are
 * synchronized on the instance, and getCookie exposes the underlying map.
 */
package com.cn.galranex.http.tools;

import android.util.Log;

import com.cn.galranex.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieJar implements okhttp3.CookieJar {
    private static final String TAG = CookieJar.class.getSimpleName() + ">>>";

    /**
     * Maps a host name to the full cookie list last saved for it; hosts differing only by
     * subdomain get separate entries.
     */
    private HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        for (int i = 0; i < list.size(); i++) {
            // The match is by substring, so a name such as "MoodleSessionTest" also counts; a
            // response without any such cookie leaves the stored list untouched.
            if (list.get(i).name().contains("MoodleSession")) {
                cookieStore.put(httpUrl.host(), list);
                LogUtil.printALogI(TAG, "saveFromResponse" + " ===>" + httpUrl.host() + " && cookies===>" + list.toString());

            }
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl httpUrl) {
        List<Cookie> cookies = cookieStore.get(httpUrl.host());
        List<Integer> keys = new ArrayList<>();
        List<Cookie> cookieList = new ArrayList<>();

        if (cookies != null) {
            LogUtil.printALogI(TAG, "loadForRequest" + " ===>" + httpUrl.host() + " && cookies===>" + cookies.toString());
            Log.d("cookies", cookies.toString());
            // keys records the positions of MoodleSession cookies, and cookieList copies every
            // cookie in the same order, so those positions also index cookieList.
            for (int i = 0; i < cookies.size(); i++) {
                if (cookies.get(i).name().contains("MoodleSession")) {
                    keys.add(i);
                }
                cookieList.add(cookies.get(i));
            }
            // keep only the latest MoodleSession cookie
            if (keys.size() > 1) {
                Log.d("keys", "loadForRequest: " + keys.get(0));
                Log.d("keys.get(0)", "loadForRequest: " + cookieList.get(keys.get(0)));
                Log.d("cookieList-删除前", "" + cookieList.toString());
                // intValue() selects remove(int), which removes by position; remove(Object) with
                // an Integer would look for that object and remove nothing.
                cookieList.remove(keys.get(0).intValue());
                Log.d("cookieList-删除后", "" + cookieList.toString());
            }
            Log.d("cookieList", cookieList.toString());

        }
        // A host with nothing stored gets an empty list, never null.
        return cookies != null ? cookieList : new ArrayList<Cookie>();

    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect later
     * loadForRequest results.
     */
    public HashMap<String, List<Cookie>> getCookie() {
        return cookieStore;
    }
}
