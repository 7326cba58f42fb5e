/*
 * Hosts a DWebView that loads the URL passed in the intent extras, with a loading dialog and a
 * progress bar shown until loading reaches 100%. Before loading, it copies each cookie from the
 * OkHttp client's cookie jar into the WebView CookieManager, and it clears WebView cookies again
 * on destroy. A JsEchoApi object is registered on the bridge so page scripts can call into the
 * app. A page's request for microphone capture goes through Android runtime permissions: the
 * pending request is kept in myRequest, then granted or denied when the result arrives, and the
 * page is reloaded after a grant. The back button and the back key both send a "closeOpPage"
 * FlutterBoost event when extra is "WindowVideoView".
 */
package com.cn.galranex.jsbrige;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cn.galranex.R;
import com.cn.galranex.http.ShareManagerApi;
import com.cn.galranex.http.tools.CookieJar;
import com.cn.galranex.http.tools.okhttp.OkHttpClientManager;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.LogUtil;
import com.idlefish.flutterboost.FlutterBoostPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName() + ">>>";

    private WebLoadingDialog mDialog;
    private ProgressBar mProgressBar;
    private DWebView mWebView;
    private CookieManager mCookieManager;
    private ImageView ivBack;
    private ImageView ivShare;
    private FrameLayout flBack;
    private TextView tvTitle;

    /**
     * url comes from the intent and is loaded first; lastUrl is updated on each in-page navigation
     * and takes priority when reloading after a permission grant.
     */
    private String url = "";
    private String lastUrl = "";
    private String title;
    private String desc;
    private String thum;

    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Latest page permission request, kept so the asynchronous permission result can still grant
     * or deny it; each new page request overwrites it.
     */
    private PermissionRequest myRequest;
    private final static int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 101;
    private String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.printALogI(TAG,"webview oncreate()==============>");
        setContentView(R.layout.activity_webview);

        // The dialog is only created when a current activity is known, and onProgressChanged
        // dismisses it under the same check.
        if (ActivityManagerUtil.getCurrentActivity() != null) {
            mDialog = new WebLoadingDialog(ActivityManagerUtil.getCurrentActivity());
            mDialog.show();
        }

        // Yields "" when there are no extras at all, but null when extras exist without a "url"
        // key.
        url = getIntentValue("url");
        LogUtil.printALogI(TAG,"获取跳转url为==============>" + url);
        mProgressBar = findViewById(R.id.pb_webview);
        mWebView = findViewById(R.id.dwv_webview);
        ivBack = findViewById(R.id.iv_back);
        ivShare = findViewById(R.id.iv_share);
        tvTitle = findViewById(R.id.tv_title);
        flBack = findViewById(R.id.fl_back);

        // Defaulting to "" keeps title from being null in setText and in the share call.
        if(checkArgNotNull("title")){
            title = getIntentValue("title");
        }else{
            title = "";
        }
        // Only the exact value "true" shows the share icon, and any other non-empty value hides it
        // and shows the title. A missing or empty value leaves both views as the layout defines
        // them.
        if(checkArgNotNull("showShare")){
            String showShare = getIntentValue("showShare");
            if(!TextUtils.isEmpty(showShare)) {
                if(showShare.equals("true")){
                    ivShare.setVisibility(View.VISIBLE);
                }else{
                    ivShare.setVisibility(View.GONE);
                    tvTitle.setText(title);
                }
            }
        }
        if(checkArgNotNull("desc")){
            desc = getIntentValue("desc");
        }else{
            desc = "";
        }
        if(checkArgNotNull("thum")){
            thum = getIntentValue("thum");
        }else{
            thum = "";
        }

        //返回
        flBack.setOnClickListener(v -> {
            // Same FlutterBoost event as onKeyDown, so either way of leaving notifies the Flutter
            // side before the page closes.
            if(checkArgNotNull("extra")){
                if(TextUtils.equals(getIntentValue("extra"),"WindowVideoView")){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("param1", "value1");
                    map.put("param2", "value2");
                    FlutterBoostPlugin.singleton().sendEvent("closeOpPage", map);
                }
            }
            finish();
        });
        //分享
        ivShare.setOnClickListener(v -> {
            LogUtil.printALogI(TAG, String.format("主标题:%s，副标题:%s，url:%s，thum:%s", title, desc, url, thum));
            ShareManagerApi.shareLink(this, url, title, thum, desc);
        });

        //同步浏览器的cookie
        mCookieManager = CookieManager.getInstance();
        //允许接收cookie
        mCookieManager.setAcceptCookie(true);
        // Clearing first leaves only the OkHttp jar's current cookies in the WebView.
        mCookieManager.removeAllCookie();
        // Assumes the client's cookie jar is the app's CookieJar type, otherwise this cast throws.
        CookieJar cookieJar = (CookieJar) OkHttpClientManager.getInstance().cookieJar();
        HashMap<String, List<Cookie>> cookie = cookieJar.getCookie();
        for (String key : cookie.keySet()) {
            LogUtil.printALogI(TAG,"okHttp---->cookie key: " + key);
            List<Cookie> cookieList = cookie.get(key);
            if (cookieList != null){
                for (Cookie value : cookieList) {
                    LogUtil.printALogI(TAG,"okHttp---->cookie name: " + value.name());
                    mCookieManager.setCookie("https://" + key, value.name() + "=" + value.value());
                    mCookieManager.setCookie("https://mypte." + key, value.name() + "=" + value.value());
                }
            }
        }
        // Persists the copied cookies before loadUrl runs.
        mCookieManager.flush();

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //html5的缓存应用化接口
        settings.setAppCacheEnabled(true);
        //开启数据库
        settings.setDatabaseEnabled(true);
        //DOM Storage
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(true);

        // Images stay blocked while the page loads and are unblocked in onProgressChanged at 100%.
        settings.setBlockNetworkImage(true);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        //仅调试包启用调试
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        //添加方法
        mWebView.addJavascriptObject(new JsEchoApi(mWebView, this), null);
        //加载Url
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The default-namespace bridge object is removed and WebView cookies are cleared before
        // the view is destroyed, so the next instance syncs afresh from OkHttp.
        mWebView.removeJavascriptObject(null);
        mCookieManager.removeAllCookie();
        mWebView.destroy();
    }

    /**
     * 是否包含参数
     */
    boolean checkArgNotNull(String key) {
        // True only when extras exist and the key holds a non-null String. A value of another type
        // also reads as absent, because Bundle.getString returns null for it.
        return getIntent().getExtras() != null && getIntent().getExtras().getString(key) != null;
    }

    /**
     * 获取传递参数
     */
    String getIntentValue(String key) {
        // Returns "" when there are no extras, otherwise the String or null, so callers check
        // checkArgNotNull first.
        return getIntent().getExtras() == null ? "" : getIntent().getExtras().getString(key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(checkArgNotNull("extra")){
                if(TextUtils.equals(getIntentValue("extra"),"WindowVideoView")){
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("param1", "value1");
                    map.put("param2", "value2");
                    FlutterBoostPlugin.singleton().sendEvent("closeOpPage", map);
                }
            }
        }
        // The event is only an extra step: super still handles the key, so back keeps its default
        // behaviour.
        return super.onKeyDown(keyCode, event);
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i("Blues", "shouldOverrideUrlLoading........" + request.getUrl());
            // Records the target for a later reload, and returning super's result lets the WebView
            // load it itself.
            lastUrl = request.getUrl().toString();
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onPermissionRequest(PermissionRequest request) {//权限请求
            myRequest = request;
            // The first audio-capture resource hands the decision to askForPermission and returns.
            // A request with no audio resource is denied at once, and any other resources in an
            // audio request are never granted.
            for (String permission : request.getResources()) {
                switch (permission) {
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                        askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                        return;
                }
            }
            //只授予录音，其他资源拒绝
            request.deny();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            /**
             * 更新进度条
             */
            mProgressBar.setProgress(newProgress);
            /**
             * 页面加载完成
             */
            if (newProgress == 100) {
                // 100 marks loading as complete, so images are unblocked and the loading dialog
                // closes.
                mWebView.getSettings().setBlockNetworkImage(false);
                if (ActivityManagerUtil.getCurrentActivity() != null) {
                    mDialog.dismiss();
                }
            }

        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                Log.d("WebView", "PERMISSION FOR AUDIO");

                // An empty grantResults means the system request was cancelled, and that falls
                // through to deny.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    myRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                    //获得权限后要刷新才有效
                    Log.d("WebView", "reload...." + myRequest.getOrigin().toString());

                    // Reloads so the page sees the granted microphone, using the last navigated
                    // URL or, if there was no navigation, the URL from the intent.
                    mWebView.loadUrl(TextUtils.isEmpty(lastUrl) ? url : lastUrl);
                } else {
                    myRequest.deny();
                }
                break;
            }
        }
    }

    /**
     * origin is used only for logging. If the app already holds the permission, audio is granted
     * at once. If not and no rationale is required, the system dialog is shown and
     * onRequestPermissionsResult finishes the job. If a rationale would be shown, the page request
     * is denied without asking.
     */
    public void askForPermission(String origin, String permission, int requestCode) {
        Log.d("WebView", "inside askForPermission for" + origin + "with" + permission);

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                myRequest.deny();
            }
        } else {
            myRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
        }
    }

}
