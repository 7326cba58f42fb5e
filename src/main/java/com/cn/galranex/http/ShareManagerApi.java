/*
 * Opens share dialogs or sends shares directly through the Umeng social SDK, and routes share
 * requests that arrive from Flutter over a MethodChannel. Each share method wraps its content
 * (text, image, video, music, GIF, mini program or web link) in the matching Umeng media object
 * and hands it to a new ShareAction. Overloads without a SHARE_MEDIA argument open a share board
 * that offers a set list of platforms. Overloads with one share straight to that platform. Every
 * action reports to one static listener, and handle only acts on the types image, link and
 * release.
 */
package com.cn.galranex.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.http.umeng.UmengApi;
import com.cn.galranex.interfaces.IHandle;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

public class ShareManagerApi implements IHandle {
    private static final String TAG = ShareManagerApi.class.getSimpleName() + ">>>";
    /**
     * Platforms offered on the share board by every board-based share method. shareLink uses this
     * list only when the site is cn or au.
     */
    private static SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.FACEBOOK};
    /**
     * Shorter board list, holding only Facebook. shareLink uses it when the current site is
     * neither cn nor au.
     */
    private static SHARE_MEDIA[] internationalPlatforms = new SHARE_MEDIA[]{SHARE_MEDIA.FACEBOOK};
    /**
     * Board style used for Chinese-language boards: a white sheet, a light cancel button and no
     * indicator. It keeps the SDK's own title and cancel text.
     */
    private static ShareBoardConfig mConfig = new ShareBoardConfig().setShareboardBackgroundColor(Color.WHITE)
            .setCancelButtonBackground(0xFFF5F9FC).setIndicatorVisibility(false);
    /**
     * Looks the same as mConfig but sets English title and cancel text. shareLink picks it
     * whenever currentLanguage is not zh.
     */
    private static ShareBoardConfig mInternationalConfig = new ShareBoardConfig().setShareboardBackgroundColor(Color.WHITE)
            .setCancelButtonBackground(0xFFF5F9FC).setTitleText("Choose to share to").setCancelButtonText("Cancel").setIndicatorVisibility(false);

    /**
     * Every ShareAction in this class uses this one instance, so all shares log the same start,
     * success, failure and cancel lines.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.printALogI(TAG, "要分享的平台是: " + platform.toString());
            // Records one click event per platform, named with the current site as a suffix. For
            // example, WEIXIN chosen on site cn gives click_share_btn_wechat_cn. Any platform not
            // listed in the cases is only logged.
            switch (platform) {
                case WEIXIN:
                    UmengApi.onEvent(String.format("click_share_btn_wechat_%s", PTEGlobal.currentSite), null);
                    break;
                case FACEBOOK:
                    UmengApi.onEvent(String.format("click_share_btn_facebook_%s", PTEGlobal.currentSite), null);
                    break;
                case WEIXIN_CIRCLE:
                    UmengApi.onEvent(String.format("click_share_btn_wechat_friendcycle_%s", PTEGlobal.currentSite), null);
                    break;
            }
        }

        // onResult, onError and onCancel only write a fixed log line. onError does not log the
        // throwable, and nothing goes back to Flutter from this listener.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.printALogI(TAG, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtil.printALogI(TAG, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.printALogI(TAG, "分享取消");
        }
    };

    /**
     * Always offers the full platform list with the Chinese-style board, whatever the site or
     * language. The user chooses the target on the board.
     */
    public static void shareText(Activity activity, String text) {
        new ShareAction(activity)
                .withText(text)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    /**
     * The four board-based shareImage overloads differ only in how the UMImage is built: from a
     * URL string, a File, a drawable resource id or a Bitmap. Each one then opens the same board.
     */
    public static void shareImage(Activity activity, String url) {
        UMImage image = new UMImage(activity, url);
        new ShareAction(activity)
                .withMedia(image)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    public static void shareImage(Activity activity, File file) {
        UMImage image = new UMImage(activity, file);
        new ShareAction(activity)
                .withMedia(image)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    public static void shareImage(Activity activity, int resId) {
        UMImage image = new UMImage(activity, resId);
        new ShareAction(activity)
                .withMedia(image)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    public static void shareImage(Activity activity, Bitmap bmp) {
        UMImage image = new UMImage(activity, bmp);
        new ShareAction(activity)
                .withMedia(image)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    /**
     * Shares the video by its url, with a title, a description and a thumbnail image loaded from
     * thumbUrl.
     */
    public static void shareVideo(Activity activity, String url, String title, String thumbUrl, String desc) {
        UMVideo video = new UMVideo(url);
        video.setTitle(title);
        video.setThumb(new UMImage(activity, thumbUrl));
        video.setDescription(desc);
        new ShareAction(activity)
                .withMedia(video)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    /**
     * Besides the stream url, the music object gets the targetUrl through the SDK setter
     * setmTargetUrl.
     */
    public static void shareMusic(Activity activity, String url, String title, String thumbUrl, String desc, String targetUrl) {
        UMusic music = new UMusic(url);
        music.setTitle(title);
        music.setThumb(new UMImage(activity, thumbUrl));
        music.setDescription(desc);
        music.setmTargetUrl(targetUrl);
        new ShareAction(activity)
                .withMedia(music)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    /**
     * Sends the GIF as a UMEmoji built from gifUrl, with a separate thumbnail built from thumbUrl.
     */
    public static void shareGif(Activity activity, String gifUrl, String thumbUrl) {
        UMEmoji emoji = new UMEmoji(activity, gifUrl);
        emoji.setThumb(new UMImage(activity, thumbUrl));
        new ShareAction(activity)
                .withMedia(emoji)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    /**
     * Builds a mini program card. url, path and userName are passed to the SDK exactly as the
     * caller gives them.
     */
    public static void shareWxMin(Activity activity, String url, String thumbUrl, String title, String desc, String path, String userName) {
        UMMin umMin = new UMMin(url);
        umMin.setThumb(new UMImage(activity, thumbUrl));
        umMin.setTitle(title);
        umMin.setDescription(desc);
        umMin.setPath(path);
        umMin.setUserName(userName);
        new ShareAction(activity)
                .withMedia(umMin)
                .setDisplayList(platforms)
                .setCallback(shareListener)
                .open(mConfig);
    }

    /**
     * shareLink is the only method that follows the user's region: the site picks the platform
     * list and the language picks the board. For example, site au with language en shows the full
     * list with English labels. Any site other than cn or au shows Facebook only.
     */
    public static void shareLink(Activity activity, String link, String title, String thumbUrl, String desc) {
        UMWeb umWeb = new UMWeb(link);
        umWeb.setTitle(title);
        // A null or empty thumbUrl leaves the web card with no thumbnail. Any other value is
        // turned into an image and passed through thumbDefault.
        if (!TextUtils.isEmpty(thumbUrl)) {
            umWeb.setThumb(thumbDefault(new UMImage(activity, thumbUrl)));
        }

        umWeb.setDescription(desc);

        boolean isDomestic = TextUtils.equals(PTEGlobal.currentSite, "cn") || TextUtils.equals(PTEGlobal.currentSite, "au");
        boolean isChinese = TextUtils.equals(PTEGlobal.currentLanguage, "zh");
        new ShareAction(activity)
                .withMedia(umWeb)
                .setDisplayList(isDomestic ? platforms : internationalPlatforms)
                .setCallback(shareListener)
                .open(isChinese ? mConfig : mInternationalConfig);
    }

    /**
     * The direct-share overloads skip the board. setPlatform fixes the target and share() sends at
     * once, still reporting to shareListener.
     */
    public static void shareText(Activity activity, SHARE_MEDIA shareMedia, String text) {
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withText(text)
                .setCallback(shareListener)
                .share();
    }

    public static void shareImage(Activity activity, SHARE_MEDIA shareMedia, String url) {
        UMImage image = new UMImage(activity, url);
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(image)
                .setCallback(shareListener)
                .share();
    }

    public static void shareVideo(Activity activity, SHARE_MEDIA shareMedia, String url, String title, String thumbUrl, String desc) {
        UMVideo video = new UMVideo(url);
        video.setTitle(title);
        video.setThumb(new UMImage(activity, thumbUrl));
        video.setDescription(desc);
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(video)
                .setCallback(shareListener)
                .share();
    }

    public static void shareMusic(Activity activity, SHARE_MEDIA shareMedia, String url, String title, String thumbUrl, String desc, String targetUrl) {
        UMusic music = new UMusic(url);
        music.setTitle(title);
        music.setThumb(new UMImage(activity, thumbUrl));
        music.setDescription(desc);
        music.setmTargetUrl(targetUrl);
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(music)
                .setCallback(shareListener)
                .share();
    }

    public static void shareGif(Activity activity, SHARE_MEDIA shareMedia, String gifUrl, String thumbUrl) {
        UMEmoji emoji = new UMEmoji(activity, gifUrl);
        emoji.setThumb(new UMImage(activity, thumbUrl));
        new ShareAction(activity)
                .setPlatform(shareMedia)
                .withMedia(emoji)
                .setCallback(shareListener)
                .share();
    }

    public static void shareWxMin(Activity activity, SHARE_MEDIA shareMedia, String url, String thumbUrl, String title, String desc, String path, String userName) {
        UMMin umMin = new UMMin(url);
        umMin.setThumb(new UMImage(activity, thumbUrl));
        umMin.setTitle(title);
        umMin.setDescription(desc);
        umMin.setPath(path);
        umMin.setUserName(userName);
        new ShareAction(activity)
                .withMedia(umMin)
                .setPlatform(shareMedia)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Makes the image its own thumbnail and sets the compression style and format for it. It
     * changes and returns the same instance, so the call can be chained.
     */
    public static UMImage thumb(UMImage image, UMImage.CompressStyle style, Bitmap.CompressFormat format) {
        image.setThumb(image);
        image.compressStyle = style;
        image.compressFormat = format;
        return image;
    }

    /**
     * A preset of thumb that uses SCALE style and PNG format. shareLink uses it for link
     * thumbnails.
     */
    public static UMImage thumbDefault(UMImage image) {
        image.setThumb(image);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressFormat = Bitmap.CompressFormat.PNG;
        return image;
    }

    @Override
    public <K, V> void handle(MethodChannel.Result result, Map<K, V> map) {
        String type = (String) map.get("type");
        String url = (String) map.get("url");
        String linkUrl = (String) map.get("linkUrl");
        String title = (String) map.get("title");
        String thumbUrl = (String) map.get("thumbUrl");
        String desc = (String) map.get("desc");

        LogUtil.printALogI(TAG, "share link--->" + linkUrl);
        LogUtil.printALogI(TAG, "share title--->" + title);
        LogUtil.printALogI(TAG, "share desc--->" + desc);

        // A null or empty type does nothing. The activity is whatever ActivityManagerUtil reports
        // as current when the call is made.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "image":
                    // An image share sends only url. A link share uses linkUrl, title, thumbUrl
                    // and desc, and ignores url.
                    shareImage(ActivityManagerUtil.getCurrentActivity(), url);
                    break;
                case "link":
                    shareLink(ActivityManagerUtil.getCurrentActivity(), linkUrl, title, thumbUrl, desc);
                    break;
                //释放资源
                case "release":
                    UMShareAPI.get(ActivityManagerUtil.getCurrentActivity()).release();
                    break;
            }
        }
    }
}
