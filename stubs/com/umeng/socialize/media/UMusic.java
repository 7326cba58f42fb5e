/*
 * Stand-in for the Umeng share SDK's UMusic, which no registry serves: shared music given by its
 * url, with the page it links to.
 */
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String url) {
        super(url);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
