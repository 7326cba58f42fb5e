/*
 * Stand-in for the Umeng share SDK's UMVideo, which no registry serves: a shared video given by its url.
 */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {

    public UMVideo(String url) {
        super(url);
    }
}
