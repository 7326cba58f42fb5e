/*
 * Dispatches Flutter method-channel calls by method name to native work: login routing, WeChat
 * login, clipboard copy, mini-program launch and install check, site and language switches,
 * permission checks, the audio cache proxy and a dump of stored OkHttp cookies. Each call first
 * stores its Result in PTEGlobal.result and copies targetPage and targetParams into this object's
 * fields and into PTEGlobal, so later branches and other native code can read them. Most branches
 * reply at once through result.success, while the permission requests reply later from their
 * callbacks.
 */
package com.cn.galranex.http.common;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.cn.galranex.GalranexApplication;
import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.http.tools.okhttp.OkHttpClientManager;
import com.cn.galranex.interfaces.IMethodChannel;
import com.cn.galranex.mobsdk.MobSDKManager;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.NetworkUtil;
import com.cn.galranex.utils.PermissionUtil;
import com.cn.galranex.utils.PhoneUtil;
import com.cn.galranex.utils.SiteUtil;
import com.cn.galranex.wechat.WeChatLoginManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;

public class Common implements IMethodChannel {
    /**
     * Used as the log prefix, so every log line here starts with "Common>>>".
     */
    private static final String TAG = Common.class.getSimpleName() + ">>>";

    /**
     * Starts empty and is passed to jumpToLoginPage, so it carries the latest targetPage argument
     * seen by this instance.
     */
    private String targetPage = "";
    /**
     * Starts empty and, like targetPage, is read only by the jumpToLoginPage branch.
     */
    private String targetParams = "";
    /**
     * Synchronized, so calls on this instance cannot interleave their updates to the target fields
     * and PTEGlobal.result.
     */
    @Override
    public synchronized void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Overwritten on every call, so any code that reads PTEGlobal.result later replies to the
        // newest call.
        PTEGlobal.result = result;
        LogUtil.printALogI(TAG, "call method-->" + call.method);
        // call.arguments must not be null here, because toString on null throws before any
        // dispatch happens.
        LogUtil.printALogI(TAG, "call params-->" + call.arguments.toString());
        // PTEGlobal.targetPage changes only for a non-empty value, but the targetPage field takes
        // whatever is passed. A call without the argument keeps the previous call's value.
        if (call.hasArgument("targetPage")) {
            targetPage = call.argument("targetPage");
            if (targetPage != null && !TextUtils.isEmpty(targetPage))
                PTEGlobal.targetPage = targetPage;
        }
        if (call.hasArgument("targetParams")) {
            targetParams = call.argument("targetParams");
            // TextUtils.isEmpty is true for null, so a null targetParams leaves
            // PTEGlobal.targetParams unchanged.
            if (!TextUtils.isEmpty(targetParams))
                PTEGlobal.targetParams = targetParams;
        }
        switch (call.method) {
            case "copyWeChatNumber":
                copyWeChatNumber(call, result);
                break;
            case "jumpToLoginPage":
                // Uses the fields, not PTEGlobal, so an empty string sent in this call reaches
                // jumpToLoginPage even though PTEGlobal keeps its older value.
                jumpToLoginPage(targetPage, targetParams, result);
                break;

            case "doWeChatLogin":
                if (call.hasArgument("type")) {
                    PTEGlobal.WxAuthType = call.argument("type");
                }
                Log.d(TAG, "onMethodCall>>>>: " + call.arguments.toString());
                // No reply is sent in this branch, and the Result stays in PTEGlobal.result.
                WeChatLoginManager.doWeChatLogin();
                break;
            case "getLoginState":
                result.success(PTEGlobal.loginState);
                break;
            case "updateNativeLoginState":
                // Logs the state from before this update, not the new value.
                LogUtil.printALogI(TAG, "updateNativeLoginState-->" + PTEGlobal.loginState);
                if (call.hasArgument("isLogin")) {
                    PTEGlobal.loginState = call.argument("isLogin");
                    // When isLogin is false, the stored target page and params are cleared in
                    // PTEGlobal, while this object's fields keep their values.
                    if (!PTEGlobal.loginState) {
                        PTEGlobal.targetPage = "";
                        PTEGlobal.targetParams = "";
                    }
                }
                break;
            case "changeLanguage":
                if (call.hasArgument("language")) {
                    PTEGlobal.currentLanguage = call.argument("language");
                }
                // Replies with the current language even when no language argument was sent.
                result.success(PTEGlobal.currentLanguage);
                break;
            case "changeSite":
                if (call.hasArgument("site")) {
                    PTEGlobal.currentSite = call.argument("site");
                    // The reply reads PTEReqUrl.HOST after SiteUtil.changeHost has run. Without a
                    // site argument this branch sends no reply.
                    SiteUtil.changeHost(PTEGlobal.currentSite);
                    result.success(PTEReqUrl.HOST);
                }
                break;
            case "doInvocation":
                // Returns the current host and changes nothing.
                result.success(PTEReqUrl.HOST);
                break;
                case "checkPermission":
                    // Each path here either replies at once or leaves the reply to onGranted or
                    // onDenied. A missing, empty or unknown permission name answers false.
                    if (call.hasArgument("permissionName")) {
                        String permissionName = call.argument("permissionName");
                        LogUtil.printALogI(TAG, "check permission: " + permissionName);
                        if (!TextUtils.isEmpty(permissionName)) {
                            boolean hasPermission = false;
                            switch (permissionName) {
                                case "record":
                                    // record needs both the record and the storage-write
                                    // permission. If either is missing, read storage, write
                                    // storage and audio are all requested together.
                                    hasPermission = PermissionUtil.isHasRecordPermission(ActivityManagerUtil.getCurrentActivity()) && PermissionUtil.isHasSDCardWritePermission(ActivityManagerUtil.getCurrentActivity());
                                    if (hasPermission) {
                                        result.success(true);
                                    } else {
                                        PermissionUtil.requestPermissions(ActivityManagerUtil.getCurrentActivity(), new PermissionUtil.onPermissionCallback() {
                                                    @Override
                                                    public void onGranted() {
                                                        result.success(true);
                                                    }

                                                    @Override
                                                    public void onDenied() {
                                                        result.success(false);
                                                    }
                                                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.RECORD_AUDIO);
                                    }
                                    break;
                                case "camera":
                                    // Only the camera permission is checked, and it is requested
                                    // through a separate helper.
                                    hasPermission = PermissionUtil.isHasCameraPermission(ActivityManagerUtil.getCurrentActivity());
                                    if (hasPermission) {
                                        result.success(true);
                                    } else {
                                        PermissionUtil.requestCameraPermission(ActivityManagerUtil.getCurrentActivity(), new PermissionUtil.onPermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                result.success(true);
                                            }

                                            @Override
                                            public void onDenied() {
                                                result.success(false);
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    // Unknown names answer false without requesting anything.
                                    result.success(false);
                            }
                        } else {
                            result.success(false);
                        }
                    } else {
                        result.success(false);
                    }
                    break;
                case "killProcess":
                    // Kills this app's own process, and no reply is sent.
                    Process.killProcess(Process.myPid());
                    break;
                case "jumpMiniProgram":
                    // Both arguments are passed as they are, null included, and this branch sends
                    // no reply.
                    String originalId = call.argument("originalId");
                    String path = call.argument("path");
                    jumpToMiniProgram(originalId, path);
                    break;
                case "checkWecahtInstall":
                    // 检查微信是否安装的方法
                    result.success(checkWechat());
                    break;
                case "getCacheAudioUrl": {
                    String audioUrl = call.argument("audioUrl");
                    // Replies with the proxy URL that GalranexApplication's proxy gives for
                    // audioUrl, not the original URL.
                    String proxyUrl = GalranexApplication.getProxy(GalranexApplication.getContext()).getProxyUrl(audioUrl);
                    result.success(proxyUrl);
                }

                break;
            case "getCookies": {
                Map<String, List<String>> cookieMap = new HashMap<>();
                // The cast requires the OkHttp client's cookie jar to be the app's CookieJar
                // class, or a ClassCastException is thrown.
                CookieJar cookieJar = (CookieJar) OkHttpClientManager.getInstance().cookieJar();
                HashMap<String, List<Cookie>> savedCookies = cookieJar.getCookie();
                Set<String> keys = savedCookies.keySet();
                for (String key : keys
                ) {
                    // A new list is made for each key, so a key whose stored list is null still
                    // appears, mapped to an empty list.
                    List<String> cookies = new ArrayList<>();
                    LogUtil.printALogI(TAG, "okHttp---->cookie key: " + key);
                    List<Cookie> tempCookies = savedCookies.get(key);
                    if (tempCookies != null) {
                        for (Cookie cookie : tempCookies
                        ) {
                            LogUtil.printALogI(TAG, "okHttp---->cookie name: " + cookie.name());
                            // Example: a cookie named sid with value abc becomes "sid=abc".
                            // Attributes such as domain or expiry are left out.
                            cookies.add(cookie.name() + "=" + cookie.value());
                        }
                        LogUtil.printALogI(TAG, "okHttp---->" + cookies.size());
                    }
                    cookieMap.put(key, cookies);
                }
                // Replies with a map from each stored key to its list of "name=value" strings.
                result.success(cookieMap);
                break;
            }
            default:
                // Unknown methods are only logged, and no reply is sent.
                LogUtil.printALogI(TAG, "unknown method call");
                break;
        }
    }

    /**
     * 微信复制功能
     */
    void copyWeChatNumber(MethodCall call, MethodChannel.Result result) {
        // Requires a current activity, because the clipboard service is taken from it. The text
        // argument becomes a plain-text clip labelled "WeChat".
        ClipboardManager clipboard = (ClipboardManager) ActivityManagerUtil.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("WeChat", call.argument("text"));
        clipboard.setPrimaryClip(clip);
        result.success("success");
    }

    /**
     * 跳转到登录页
     */
    void jumpToLoginPage(String page, String params, MethodChannel.Result result) {
        // Example: site "cn" with a SIM card and pre-login enabled runs MobSDK login when mobile
        // data is on, and otherwise replies "/VerificationLoginPage". Site "cn" without those
        // conditions also gets "/VerificationLoginPage", and any other site gets
        // "/EmailLoginPage".
        if (PhoneUtil.Companion.hasSimCard(ActivityManagerUtil.getCurrentActivity()) && PTEGlobal.isPreLogin && TextUtils.equals(PTEGlobal.currentSite, "cn")) {
            if (NetworkUtil.isMobileEnableReflex(ActivityManagerUtil.getCurrentActivity())) {
                // This route sends no reply from here.
                MobSDKManager.mobSDKLogin();
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("targetPage", page);
                if (!TextUtils.isEmpty(params)) {
                    map.put("targetParams", params);
                }
                result.success("/VerificationLoginPage");
            }
        } else if (TextUtils.equals(PTEGlobal.currentSite, "cn")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("targetPage", page);
            if (!TextUtils.isEmpty(params)) {
                map.put("targetParams", params);
            }
            result.success("/VerificationLoginPage");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("targetPage", page);
            if (!TextUtils.isEmpty(params)) {
                map.put("targetParams", params);
            }
            result.success("/EmailLoginPage");
        }

    }

    /**
     * 微信跳转小程序
     */
    void jumpToMiniProgram(String originalId, String path) {
        LogUtil.printALogI("MiniProgramLog", "  originalId: " + originalId + "  path: " + path);
        // The API object is created from the current activity and WeChatLoginManager.APP_ID each
        // time this runs.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ActivityManagerUtil.getCurrentActivity(), WeChatLoginManager.APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId; // 填小程序原始id
        req.path = path;
        // Always asks for the release build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req);
    }

    /**
     * 判断微信是否安装
     */
    boolean checkWechat() {
        // 获取已安装应用列表
        final List<PackageInfo> packages = GalranexApplication.getContext().getPackageManager().getInstalledPackages(0);
        // This finds WeChat only if its package "com.tencent.mm" appears in the list.
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // The comparison is exact, so only the package name "com.tencent.mm" counts.
            if (packageInfo.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }
}
