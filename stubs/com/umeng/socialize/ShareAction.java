/*
 * Stand-in for the Umeng share SDK's ShareAction, which no registry serves. open() shows a plain
 * board (an AlertDialog listing the platforms); share() hands the text, or the media's title,
 * description and url, to the platform's app through an ACTION_SEND intent when it is installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private String text;
    private BaseMediaObject media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /** Shows the board; picking a platform shares to it, the cancel button reports onCancel(null). */
    public void open(ShareBoardConfig config) {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].toString();
        }
        String title = config.getTitleText() != null ? config.getTitleText() : "分享到";
        String cancel = config.getCancelButtonText() != null ? config.getCancelButtonText() : "取消";
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (d, which) -> setPlatform(displayList[which]).share())
                .setNegativeButton(cancel, (d, which) -> listener.onCancel(null))
                .create();
        if (config.getShareboardBackgroundColor() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(config.getShareboardBackgroundColor()));
        }
        dialog.show();
    }

    public void share() {
        listener.onStart(platform);
        String packageName = packageOf(platform);
        if (!isInstalled(packageName)) {
            listener.onError(platform, new IllegalStateException(platform + " app is not installed: " + packageName));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(packageName);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText());
        activity.startActivity(intent);
        listener.onResult(platform);
    }

    private String shareText() {
        if (media == null) {
            return text;
        }
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{media.getTitle(), media.getDescription(), media.toUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join("\n", parts);
    }

    private static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case FACEBOOK:
                return "com.facebook.katana";
            default:
                return null;
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
