/*
 * Stand-in for SecVerify's LoginAdapter, which no registry serves: the base of a class that
 * customises the one-tap login page, given the page's views by OAuthPageActivity.
 */
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginAdapter {
    private Activity activity;
    private ViewGroup bodyView;
    private LinearLayout containerView;
    private RelativeLayout titleLayout;
    private Button loginBtn;
    private TextView securityPhoneText;
    private CheckBox agreementCheckbox;
    private String operatorName;

    /** Called by OAuthPageActivity, before onCreate, to hand over the page and its views. */
    public void attach(Activity activity, ViewGroup bodyView, LinearLayout containerView, RelativeLayout titleLayout,
            Button loginBtn, TextView securityPhoneText, CheckBox agreementCheckbox, String operatorName) {
        this.activity = activity;
        this.bodyView = bodyView;
        this.containerView = containerView;
        this.titleLayout = titleLayout;
        this.loginBtn = loginBtn;
        this.securityPhoneText = securityPhoneText;
        this.agreementCheckbox = agreementCheckbox;
        this.operatorName = operatorName;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getBodyView() {
        return bodyView;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public RelativeLayout getTitlelayout() {
        return titleLayout;
    }

    public Button getLoginBtn() {
        return loginBtn;
    }

    public TextView getSecurityPhoneText() {
        return securityPhoneText;
    }

    public CheckBox getAgreementCheckbox() {
        return agreementCheckbox;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
