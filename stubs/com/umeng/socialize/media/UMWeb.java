/*
 * Stand-in for the Umeng share SDK's UMWeb, which no registry serves: a shared web page given by its url.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
