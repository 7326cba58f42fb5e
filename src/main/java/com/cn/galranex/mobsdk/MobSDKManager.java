/*
 * Drives SecVerify one-key login: grant installs CustomLoginAdapter as the login page and submits
 * privacy consent, mobSDKPreLogin records in PTEGlobal.isPreLogin whether pre-verification
 * succeeded, and mobSDKLogin opens the page and, on success, posts the operator tokens to the
 * server. The server reply decides which Flutter route is sent back through PTEGlobal.result, and
 * that result is cleared after each reply. closeMobSDKLogin only closes the page. Network
 * callbacks move to the UI thread before touching toasts or the Flutter result.
 */
package com.cn.galranex.mobsdk;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.http.tools.okhttp.CallBackUtil;
import com.cn.galranex.http.tools.okhttp.OkHttpUtil;
import com.cn.galranex.utils.ActivityManagerUtil;
import com.cn.galranex.utils.GsonUtil;
import com.cn.galranex.utils.HandlerUtil;
import com.cn.galranex.utils.LogUtil;
import com.cn.galranex.utils.SharedPreferenceUtil;
import com.mob.MobSDK;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MobSDKManager {
    private static final String TAG = MobSDKManager.class.getSimpleName() + ">>>";

    /**
     * Call before pre-login and login, since it sets the adapter class the login page is built
     * from and submits the consent result to MobSDK.
     */
    public static void grant() {
        SecVerify.setAdapterClass(CustomLoginAdapter.class);
        MobSDK.submitPolicyGrantResult(true, null);
        SecVerify.setDebugMode(true);
    }

    public static void mobSDKPreLogin() {
        LogUtil.printALogI("SecVerifyLog", "mob sdk start prelogin");
        SecVerify.preVerify(new OperationCallback() {
            @Override
            public void onComplete(Object data) {
                LogUtil.printALogI("SecVerifyLog", "mob sdk prelogin complete");
                // isPreLogin tracks this outcome; a successful server login also sets it back to
                // false.
                PTEGlobal.isPreLogin = true;
            }

            @Override
            public void onFailure(VerifyException e) {
                LogUtil.printALogI("SecVerifyLog", "mob sdk prelogin fail");
                e.printStackTrace();
                Log.i(MobSDKManager.TAG, "preLogin onFailure: " + e.getLocalizedMessage());
                Log.i(MobSDKManager.TAG, "preLogin onFailure: " + e.getCause());
                PTEGlobal.isPreLogin = false;
            }
        });
    }

    public static void mobSDKLogin() {
        Log.i(TAG, "mobSDKLogin");
        // Opens the authorization page built by CustomLoginAdapter; pressing its one-key button
        // leads to onComplete here.
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                // Neither other-login nor cancel replies to PTEGlobal.result; they only log.
                Log.i(MobSDKManager.TAG, "onOtherLogin");
            }

            @Override
            public void onUserCanceled() {
                Log.i(MobSDKManager.TAG, "onUserCanceled");
            }

            @Override
            public void onComplete(VerifyResult data) {
                Log.i(MobSDKManager.TAG, "login onComplete 运营商operator:  " + data.getOperator());
                // The three values from VerifyResult form the POST body the server exchanges for a
                // login.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("token", data.getToken());
                paramsMap.put("opToken", data.getOpToken());
                paramsMap.put("operator", data.getOperator());
                OkHttpUtil.okHttpPost(PTEReqUrl.MobSDK_Login, paramsMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // Toasts and Flutter result replies must run on the main thread, so both
                        // network callbacks post their work there.
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ActivityManagerUtil.getCurrentActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                if (PTEGlobal.result != null) {
                                    PTEGlobal.result.error("request_failed", e.getMessage(), null);
                                    PTEGlobal.result = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(String response) throws IOException, InterruptedException {
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtil.printALogI(MobSDKManager.TAG, "params====> response received");
                                    JSONObject object = new JSONObject(response);
                                    // On failure "message" is read as text, while on success it is
                                    // read as an object below; a success reply with text there
                                    // throws JSONException.
                                    if (object.getInt("code") != 200) {
                                        Toast.makeText(ActivityManagerUtil.getCurrentActivity(), object.getString("message"), Toast.LENGTH_SHORT).show();
                                        if (PTEGlobal.result != null) {
                                            PTEGlobal.result.error("request_failed", object.getString("message"), null);
                                            PTEGlobal.result = null;
                                        }
                                        return;
                                    }
                                    // Server login succeeded, so pre-login is spent and the app is
                                    // marked logged in.
                                    PTEGlobal.isPreLogin = false;
                                    PTEGlobal.loginState = true;
                                    JSONObject message = object.getJSONObject("message");
                                    boolean isSignUp = message.getBoolean("is_signup");
                                    String pwd = message.getString("pwd");
                                    String phone = message.getString("phone");
                                    Log.i(MobSDKManager.TAG, "login success phoneText: " + phone);
                                    // A new sign-up goes to /PerfectInformationPage with the
                                    // stored target page and parameters, and returns before
                                    // credentials are saved or the target is cleared, so both
                                    // remain set.
                                    if (isSignUp) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("targetPage", PTEGlobal.targetPage);
                                        params.put("targetParams", PTEGlobal.targetParams);
                                        if (PTEGlobal.result != null) {
                                            HashMap<String, Object> login = new HashMap<>();
                                            login.put("page", "/PerfectInformationPage");
                                            login.put("params", params);
                                            PTEGlobal.result.success(login);
                                            PTEGlobal.result = null;
                                            return;
                                        }
                                        return;
                                    }
                                    // Saves phone, password and a fixed "cn" as a list under
                                    // "userInfo", only when the server returned a non-empty
                                    // password.
                                    if (!TextUtils.isEmpty(pwd)) {
                                        SharedPreferenceUtil.Companion.saveListString(ActivityManagerUtil.getCurrentActivity(), "userInfo", Arrays.asList(phone, pwd, "cn"));
                                    }
                                    // With a target set, the reply routes there, with targetParams
                                    // parsed from JSON into a map, and the target is cleared
                                    // whether or not a result was waiting; with no target, no
                                    // reply is sent and PTEGlobal.result stays pending.
                                    if (!TextUtils.isEmpty(PTEGlobal.targetPage)) {
                                        LogUtil.printALogI(MobSDKManager.TAG, "跳转对应页面: " + PTEGlobal.targetPage);
                                        LogUtil.printALogI(MobSDKManager.TAG, "跳转对应参数: " + PTEGlobal.targetParams);
                                        if (PTEGlobal.result != null) {
                                            HashMap<String, Object> login = new HashMap<>();
                                            login.put("page", PTEGlobal.targetPage);
                                            login.put("params", GsonUtil.jsonToMap(PTEGlobal.targetParams));
                                            PTEGlobal.result.success(login);
                                            PTEGlobal.result = null;
                                        }
                                        PTEGlobal.targetPage = "";
                                        PTEGlobal.targetParams = "";
                                    }
                                } catch (JSONException e) {
                                    // Raised when a key is missing or has the wrong type; it is
                                    // reported to Flutter as a request failure.
                                    e.printStackTrace();
                                    if (PTEGlobal.result != null) {
                                        PTEGlobal.result.error("request_failed", e.getMessage(), null);
                                        PTEGlobal.result = null;
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(VerifyException e) {
                // A verify failure is only logged; the pending Flutter result is not answered
                // here.
                e.printStackTrace();
                Log.i(MobSDKManager.TAG, "login onFailure: " + e.getLocalizedMessage());
            }
        });
    }

    public static void closeMobSDKLogin() {
        // Closes the authorization page without replying to PTEGlobal.result.
        SecVerify.finishOAuthPage();
    }
}
