/*
 * Startup screen running as a FlutterBoost activity. It first restores the saved language and site
 * into PTEGlobal, then checks READ_PHONE_STATE. Whether the permission is already held, granted or
 * denied, it shows the splash layout and starts a one-second timer whose finish opens the
 * "HomePage" route and closes this screen. One-tap login pre-login runs on a background thread
 * alongside, and MobLink scene data is received through SceneRestorable and onNewIntent.
 */
package com.cn.galranex.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.cn.galranex.PageRouter;
import com.cn.galranex.R;
import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.mobsdk.MobSDKManager;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.PermissionUtil;
import com.cn.galranex.utils.SharedPreferenceUtil;
import com.cn.galranex.utils.SiteUtil;
import com.cn.galranex.utils.ThreadUtil;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;

import java.util.HashMap;
import java.util.Locale;

public class SplashActivity extends BoostFlutterActivity implements SceneRestorable {
    private static final int REQUEST_CODE = 1001;
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // A stored language wins; otherwise the system locale's language code, such as "en", is
      // used.
      String language_code= SharedPreferenceUtil.Companion.getStr(this,"language");
        Log.i("Blues", "获取存储的language: "+language_code);
      if (!TextUtils.isEmpty(language_code)){
          PTEGlobal.currentLanguage = language_code;
      }else {
          String language = Locale.getDefault().getLanguage();//获取系统当前的语言类型
          Log.i("Blues", "获取系统的language: "+language);
          PTEGlobal.currentLanguage = language;
      }
        // The site is only changed when one is stored; otherwise PTEGlobal.currentSite and the
        // host keep their existing values.
        String website=SharedPreferenceUtil.Companion.getStr(this, "website");
        if (!TextUtils.isEmpty(website)){
            LogUtil.printALogI("Blues", "website --> "+website);
            PTEGlobal.currentSite = website ;
            SiteUtil.changeHost(PTEGlobal.currentSite);
        }

        boolean permissionCheck = PermissionUtil.isHasReadPhonePermission(this);
        // 1000 ms total with a 1000 ms interval, so onFinish fires after about one second and
        // onTick does nothing.
        timer = new CountDownTimerImpl(1000, 1000, new CountDownFinishCallback() {
            @Override
            public void onFinish() {//跳转到首页
                HashMap<String, Object> param = new HashMap<>();
                param.put("index", 0);
                param.put("currentIndex", 0);
                param.put("subIndex", 1);
                PageRouter.openPageByUrl(SplashActivity.this, "HomePage", param);
                finish();
            }
        });

        LogUtil.printALogI("Blues", "permissionCheck --> "+permissionCheck);
        if (permissionCheck) {
            setContentView(R.layout.activity_splash);
            timer.start();
        } else {
            // Both outcomes continue identically, so the permission only decides whether a prompt
            // appears before the timer starts.
            PermissionUtil.requestPermissions(this, new PermissionUtil.onPermissionCallback() {
                @Override
                public void onGranted() {
                    LogUtil.printALogI("Blues", "permissionCheck --> onGranted" );
                    setContentView(R.layout.activity_splash);
                    timer.start();
                }

                @Override
                public void onDenied() {
                    LogUtil.printALogI("Blues", "permissionCheck --> onDenied" );
                    setContentView(R.layout.activity_splash);
                    timer.start();
                }
            }, PERMISSIONS);
        }
        ThreadUtil.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs independently of the timer and the permission prompt.
                MobSDKManager.mobSDKPreLogin();//进行一键登录的预登录
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.printALogI("Test", "granted permission number-->" + grantResults.length);
        // Only logs the permissions that came back for this request code.
        if (requestCode == REQUEST_CODE) {
            for (String permission : permissions) {
                LogUtil.printALogI("Test", "permission-->" + permission);
            }
        }
    }

    interface CountDownFinishCallback {
        void onFinish();
    }

    /**
     * Passes the timer's finish on to the callback.
     */
    private static class CountDownTimerImpl extends CountDownTimer {
        private CountDownFinishCallback mCallback;

        private CountDownTimerImpl(long millisInFuture, long countDownInterval, CountDownFinishCallback callback) {
            super(millisInFuture, countDownInterval);
            mCallback = callback;
        }

        @Override
        public void onFinish() {
            mCallback.onFinish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending finish from opening HomePage after this activity is gone.
        timer.cancel();
    }

    @Override
    public void onReturnSceneData(Scene scene) {
        Log.i("Blues", "scene: path"+scene.getPath()+" , params: "+scene.getParams().toString());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so MobLink reads it through getIntent rather than the
        // launch intent.
        setIntent(intent);
        MobLink.updateNewIntent(getIntent(), this);
    }
}
