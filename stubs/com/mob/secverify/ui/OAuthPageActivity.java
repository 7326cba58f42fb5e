/*
 * Stand-in for SecVerify's one-tap login page, which no registry serves. It shows the device's
 * masked number, an agreement box and a login button, lets the LoginAdapter set with
 * SecVerify.setAdapterClass customise it, and answers the callback given to SecVerify.verify.
 * The token is the device's number in UTF-8, Base64 URL-safe without padding.
 * Must be declared in AndroidManifest.xml.
 */
package com.mob.secverify.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.ui.component.LoginAdapter;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class OAuthPageActivity extends Activity {
    private static OAuthPageActivity openPage;

    private VerifyCallback callback;
    private LoginAdapter adapter;
    private CheckBox agreementCheckbox;
    private TelephonyManager telephony;
    private String phone;
    private boolean answered;

    /** Finishes the login page that is open, if any. */
    public static void finishOpenPage() {
        if (openPage != null) {
            openPage.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openPage = this;
        callback = SecVerify.getVerifyCallback();
        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            phone = telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            phone = null;
        }
        if (TextUtils.isEmpty(phone)) {
            answered = true;
            if (callback != null) {
                callback.onFailure(new VerifyException(3, "the device's phone number can't be read"));
            }
            finish();
            return;
        }

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout titleLayout = new RelativeLayout(this);
        TextView title = new TextView(this);
        title.setText("一键登录");
        titleLayout.addView(title);
        container.addView(titleLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView securityPhoneText = new TextView(this);
        securityPhoneText.setText(mask(phone));
        body.addView(securityPhoneText);
        agreementCheckbox = new CheckBox(this);
        agreementCheckbox.setChecked(false);
        body.addView(agreementCheckbox);
        Button loginBtn = new Button(this);
        loginBtn.setText("登录");
        loginBtn.setOnClickListener(view -> login());
        body.addView(loginBtn);
        container.addView(body, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(container);

        Class<? extends LoginAdapter> adapterClass = SecVerify.getAdapterClass();
        if (adapterClass != null) {
            try {
                adapter = adapterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            adapter.attach(this, body, container, titleLayout, loginBtn, securityPhoneText, agreementCheckbox,
                    telephony.getSimOperatorName());
            adapter.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResume();
        }
    }

    @Override
    public void finish() {
        if (!answered) {
            answered = true;
            if (callback != null) {
                callback.onUserCanceled();
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (openPage == this) {
            openPage = null;
        }
        super.onDestroy();
    }

    private void login() {
        if (answered) {
            return;
        }
        if (!agreementCheckbox.isChecked()) {
            if (callback != null) {
                callback.onFailure(new VerifyException(2, "the agreement is not accepted"));
            }
            return;
        }
        answered = true;
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(phone.getBytes(StandardCharsets.UTF_8));
        VerifyResult result = new VerifyResult(UUID.randomUUID().toString(), token, operator());
        finish();
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    private String operator() {
        String code = telephony.getSimOperator();
        if ("46000".equals(code) || "46002".equals(code)) {
            return "CMCC";
        } else if ("46001".equals(code)) {
            return "CUCC";
        } else if ("46003".equals(code)) {
            return "CTCC";
        }
        return "UNKNOWN";
    }

    /** Keeps the first 3 and last 4 characters, the middle as '*'. */
    private static String mask(String number) {
        if (number.length() <= 7) {
            return number;
        }
        return number.substring(0, 3) + "*".repeat(number.length() - 7) + number.substring(number.length() - 4);
    }
}
