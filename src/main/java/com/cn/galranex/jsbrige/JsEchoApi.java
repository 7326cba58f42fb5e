/*
 * Gives the embedded web page two dsbridge entry points, both named ObjCEcho. They let the page
 * share an invite link, load a page in the same DWebView, close the current activity, open a
 * native page, copy text or open an external browser. Each reads a JSON message whose "method"
 * field picks the action and whose other fields default to empty strings. The one-argument form
 * acts only after hasJavascriptMethod confirms the page defines that name. The two-argument form
 * acts directly and then completes its handler. Every URL that opens a page must pass isWebUrl.
 */
package com.cn.galranex.jsbrige;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.cn.galranex.PageRouter;
import com.cn.galranex.http.ShareManagerApi;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.ClipboardUtil;
import com.cn.galranex.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

/**
 * Flutter嵌套WebView调用原生方法
 */
public class JsEchoApi {

    private static final String TAG = JsEchoApi.class.getSimpleName() + ">>>";
    /** JsEchoApi核心技术是dsbridge_Java后端和js通信的框架，通过调用 addJavaScriptObject()  方法
     * 传入实现类的对象给mWebView（传入当前加载的WebView）,mWebView回调当前的类中的方法实现相互的调用。*/
    private DWebView mWebView;
    /**
     * Cast to Activity for sharing, so it must be an Activity there; it is also used for clipboard
     * access, routing and starting the browser intent.
     */
    private Context mContext;

    //在JsEchoApi的构造方法中传入mWebView和上下文
    public JsEchoApi(DWebView mWebView, Context context) {
        this.mWebView = mWebView;
        this.mContext = context;
    }

    //同步交互
    @JavascriptInterface
    public Object ObjCEcho(Object msg) throws JSONException {
        // Returns msg straight away; the chosen action runs later inside the hasJavascriptMethod
        // callback, so its outcome never reaches the return value.
        LogUtil.printALogI(TAG,"=======================js同步调用java=====================================");
        if (msg != null) {
            // msg is cast to JSONObject, so any other argument type throws ClassCastException; a
            // null msg skips every action and is returned as is.
            JSONObject json = (JSONObject) msg;
            LogUtil.printALogI(TAG,json.toString());
            String method = json.has("method") ? json.getString("method") : "";//用于区分具体的方法调用
            String title = json.has("title") ? json.getString("title") : "";//分享的主标题
            String text = json.has("text") ? json.getString("text") : "";//分享的子标题
            String url = json.has("url") ? json.getString("url") : "";//分享的链接地址
            String copyInfo = json.has("copyInfo") ? json.getString("copyInfo") : "";//需要复制的信息
            // The action runs only if the page itself defines a JavaScript method with this name;
            // otherwise only the missing name is logged.
            mWebView.hasJavascriptMethod(method, new OnReturnValue<Boolean>() {
                @Override
                public void onValue(Boolean result) {
                    if (result) {
                        //根据不同的bridgeName，调用相应的方法
                        switch (method) {
                            //TODO 调用邀请好友的分享面板
                            case "shareInviteFriends":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 调用邀请好友的分享面板");
                                // url, title and text must all be non-empty; the fourth argument
                                // to shareLink is always an empty string.
                                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
                                    ShareManagerApi.shareLink((Activity) mContext, url, title, "", text);
                                }
                                break;
                            //TODO 跳转到我的邀请历史的webView
                            case "viewMyInvitationHistory":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 跳转到我的邀请历史的webView");
                                // Only http or https URLs load, and they replace the page in this
                                // same WebView.
                                if (isWebUrl(url)) {
                                    mWebView.loadUrl(url);
                                }
                                break;
                            //TODO 关闭当前WebView页面
                            case "closeAction":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 关闭当前页面");
                                // Finishes whatever activity ActivityManagerUtil reports as
                                // current, not one held by this class.
                                Activity currentActivity = ActivityManagerUtil.getCurrentActivity();
                                currentActivity.finish();//关闭当前页面
                                break;
                            //TODO 跳转到精选练习册页面
                            case "goToPractice":
                                // This case and goPracticeDetailVC only log.
                                LogUtil.printALogI(TAG,"js同步调用Java方法 跳转到练习册页面");
                                break;
                            //TODO 跳转到机经原生页面
                            case "goToKeyKing":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 跳转到机经页面");
                                PageRouter.openPageByUrl(mContext, "KeyKingPage",null);
                                break;
                            //TODO 复制对应的信息存放到粘贴板里面
                            case "copyInformationToClipboard":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 复制信息到剪贴板");
                                // The clipboard entry is labelled "copy"; empty text is not
                                // copied.
                                if (!TextUtils.isEmpty(copyInfo)) {
                                    ClipboardUtil.setText(mContext, "copy", copyInfo);
                                }
                                break;
                            //TODO 跳转到精选练习页详情页--js测试demo
                            case "goPracticeDetailVC":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 调转到精选练习册详情页");
                                break;
                            //TODO 打开程序外部浏览器
                            case "externalLink":
                                LogUtil.printALogI(TAG,"js同步调用Java方法 打开一个App之外的浏览器: "+url);
                                // Other schemes are ignored; a web URL is handed to the system
                                // with ACTION_VIEW, which opens it outside the app.
                                if (isWebUrl(url)) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(url);
                                    intent.setData(uri);//url为你要链接的地址
                                    mContext.startActivity(intent);
                                }
                                break;
                        }
                    } else {
                        LogUtil.printALogI(TAG,"不存在此方法----->" + method);
                    }
                }
            });
        }
        return msg;
    }

    //异步交互
    @JavascriptInterface
    public Object ObjCEcho(Object msg, CompletionHandler<String> handler) throws JSONException {
        // Unlike the one-argument form, this form skips the hasJavascriptMethod check, so the page
        // need not define the method for the action to run.
        LogUtil.printALogI(TAG,"=======================js异步调用java=====================================");
        if (msg != null) {
            // Same cast as the synchronous form; any non-JSONObject msg throws before the handler
            // is completed.
            JSONObject json = (JSONObject) msg;
            LogUtil.printALogI(TAG,json.toString());
            String method = json.has("method") ? json.getString("method") : "";//用于区分具体的方法调用
            String title = json.has("title") ? json.getString("title") : "";//分享的主标题
            String text = json.has("text") ? json.getString("text") : "";//分享的子标题
            String url = json.has("url") ? json.getString("url") : "";//分享的链接地址
            String copyInfo = json.has("copyInfo") ? json.getString("copyInfo") : "";//需要复制的信息
            //根据不同的bridgeName，调用相应的方法
            switch (method) {
                //TODO 调用邀请好友的分享面板
                case "shareInviteFriends":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 调用邀请好友的分享面板");
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(text)) {
                        ShareManagerApi.shareLink((Activity) mContext, url, title, "", text);
                    }
                    break;
                //TODO 跳转到我的邀请历史的webView
                case "viewMyInvitationHistory":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 跳转到我的邀请历史的webView");
                    if (isWebUrl(url)) {
                        mWebView.loadUrl(url);
                    }
                    break;
                //TODO 关闭当前WebView页面
                case "closeAction":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 关闭当前页面");
                    Activity currentActivity = ActivityManagerUtil.getCurrentActivity();
                    currentActivity.finish();//关闭当前页面
                    break;
                //TODO 跳转到精选练习册页面
                case "goToPractice":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 跳转到练习册页面");
                    break;
                //TODO 跳转到机经原生页面
                case "goToKeyKing":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 跳转到机经页面");
                    PageRouter.openPageByUrl(mContext, "KeyKingPage",null);
                    break;
                //TODO 复制对应的信息存放到粘贴板里面
                case "copyInformationToClipboard":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 复制信息到剪贴板");
                    if (!TextUtils.isEmpty(copyInfo)) {
                        ClipboardUtil.setText(mContext, "copy", copyInfo);
                    }
                    break;
                //TODO 跳转到精选练习页详情页--js测试demo
                case "goPracticeDetailVC":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 调转到精选练习册详情页");
                    break;
                //TODO 打开程序外部浏览器
                case "externalLink":
                    LogUtil.printALogI(TAG,"js同步调用Java方法 打开一个App之外的浏览器: "+url);
                    if (isWebUrl(url)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);//url为你要链接的地址
                        mContext.startActivity(intent);
                    }
                    break;
            }
        }
        //回调通知页面
        handler.complete(msg == null ? null : msg.toString());
        return msg;
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


}
