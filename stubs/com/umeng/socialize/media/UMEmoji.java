/*
 * Stand-in for the Umeng share SDK's UMEmoji, which no registry serves: a shared gif given by its
 * url.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji extends BaseMediaObject {

    public UMEmoji(Context context, String url) {
        super(url);
    }
}
