/*
 * Replaces the SecVerify one-key login page with a custom layout: the SDK's own body and title are
 * hidden, the inflated layout is added to the SDK container, and its button drives the SDK's
 * hidden login button and agreement checkbox. onCreate fixes the order: init caches the SDK views,
 * the window is made edge-to-edge, then initOwnView builds the agreement text, which also sets
 * tips and url, before initOtherView shows the tips and wires the other login entries. The
 * password and code entries answer the pending Flutter result in PTEGlobal with a route to open,
 * then close the page.
 */
package com.cn.galranex.mobsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.galranex.R;
import com.cn.galranex.constant.PTEGlobal;
import com.cn.galranex.constant.PTEReqUrl;
import com.cn.galranex.http.umeng.UmengApi;
import com.cn.galranex.utils.OperatorUtils;
import com.cn.galranex.utils.ToastUtil;
import com.cn.galranex.wechat.WeChatLoginManager;
import com.mob.MobSDK;
import com.mob.secverify.SecVerify;
import com.mob.secverify.ui.AgreementPage;
import com.mob.secverify.ui.component.LoginAdapter;

import java.util.HashMap;

public class CustomLoginAdapter extends LoginAdapter {
    private Activity activity;
    private Button btnLogin;
    private CheckBox cbAgreement;
    private CheckBox cbPrivacy;
    private View contentView;
    private FrameLayout flExperience;
    private ImageView ivClose;
    private LinearLayout llCode;
    private LinearLayout llPassword;
    private LinearLayout llWeChat;
    private String operator;
    private RelativeLayout rlTitle;
    /**
     * Set by buildSpanString from the cellular operator type and read later by initOtherView;
     * stays null when the type is not 1, 2 or 3.
     */
    private String tips;
    private TextView tvAgreement;
    private TextView tvPhoneNum;
    private TextView tvSecurityPhone;
    private TextView tvTips;
    /**
     * Operator agreement address opened by the first clickable span; null under the same condition
     * as tips.
     */
    private String url;
    private ViewGroup vgBody;
    private LinearLayout vgContainer;
    /**
     * Mirrors cbPrivacy; it starts true, so one-key login is allowed until the user unticks the
     * box.
     */
    private boolean privacyChecked = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run first, because setImmTheme and everything after it use the cached
        // activity, container and SDK views.
        init();
        setImmTheme();
        requestOrientation();
        // Hiding the SDK's body and title leaves only the custom layout visible, while the hidden
        // views still supply the phone text and accept the programmatic click.
        this.vgBody.setVisibility(View.GONE);
        this.rlTitle.setVisibility(View.GONE);
        this.contentView = View.inflate(this.activity, R.layout.activity_mobsdk_login, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A transparent container background lets the custom layout define the whole look.
        this.vgContainer.setBackgroundColor(this.activity.getResources().getColor(R.color.background_transparent));
        this.vgContainer.addView(this.contentView, layoutParams);
        // initOwnView must come before initOtherView: buildSpanString sets tips, which
        // initOtherView writes into tvTips.
        initOwnView();
        initOtherView();
    }

    private void initOwnView() {
        this.tvPhoneNum = this.contentView.findViewById(R.id.tv_phone_num);
        // Copies the SDK's masked number into the custom label; onResume repeats this.
        this.tvPhoneNum.setText(this.tvSecurityPhone.getText());
        this.tvAgreement = this.contentView.findViewById(R.id.tv_agreement);
        this.tvAgreement.setText(buildSpanString());
        // A transparent highlight avoids a colored block when a link is tapped, and
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        this.tvAgreement.setHighlightColor(this.activity.getResources().getColor(android.R.color.transparent));
        this.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        this.contentView.findViewById(R.id.btn_one_key_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom checkbox gates login: when ticked, the SDK's own agreement box is
                // ticked too and its hidden button clicked, so the SDK runs its normal verify flow
                // and reports to the VerifyCallback set in MobSDKManager. When unticked, only a
                // long toast asking for agreement is shown.
                if (CustomLoginAdapter.this.privacyChecked) {
                    CustomLoginAdapter.this.cbAgreement.setChecked(true);
                    CustomLoginAdapter.this.btnLogin.performClick();
                    UmengApi.onEvent("click_login_mobsdk_submit_bt_cn", null);
                    return;
                }
                ToastUtil.showLong(CustomLoginAdapter.this.getActivity(), "同意服务协议方可登录");
            }
        });
    }

    private void initOtherView() {
        this.flExperience = this.contentView.findViewById(R.id.fl_experience);
        // Experience and close only finish the authorization page and leave PTEGlobal.result
        // unanswered.
        this.flExperience.setOnClickListener(view -> {
            SecVerify.finishOAuthPage();
        });
        this.llWeChat = this.contentView.findViewById(R.id.ll_wechat);
        this.llPassword = this.contentView.findViewById(R.id.ll_password);
        this.llCode = this.contentView.findViewById(R.id.ll_code);
        this.llWeChat.setOnClickListener(view -> {
            UmengApi.onEvent("click_wechat_bt_cn", null);
            // The WeChat login is started before the SDK page is closed and the hosting activity
            // finished.
            WeChatLoginManager.doWeChatLogin();
            SecVerify.finishOAuthPage();
            getActivity().finish();
        });
        this.llPassword.setOnClickListener(view -> {
            UmengApi.onEvent("click_password_bt_cn", null);
            HashMap<String, Object> params = new HashMap<>();
            params.put("targetPage", PTEGlobal.targetPage);
            params.put("targetParams", PTEGlobal.targetParams);
            // A Flutter result takes a single reply, so it is cleared after success; with none
            // pending the page still closes without telling Flutter.
            if (PTEGlobal.result != null) {
                HashMap<String, Object> login = new HashMap<>();
                // Routes to the password login page, forwarding targetPage and targetParams as
                // they are stored so that page can continue to the original target.
                login.put("page", "/LoginPage");
                login.put("params", params);
                PTEGlobal.result.success(login);
                PTEGlobal.result = null;
            }
            SecVerify.finishOAuthPage();
            getActivity().finish();
        });
        this.llCode.setOnClickListener(view -> {
            UmengApi.onEvent("click_verification_bt_cn", null);
            HashMap<String, Object> params = new HashMap<>();
            params.put("targetPage", PTEGlobal.targetPage);
            params.put("targetParams", PTEGlobal.targetParams);
            if (PTEGlobal.result != null) {
                HashMap<String, Object> login = new HashMap<>();
                // Same flow as the password entry, but routing to the verification code login
                // page.
                login.put("page", "/VerificationLoginPage");
                login.put("params", params);
                PTEGlobal.result.success(login);
                PTEGlobal.result = null;
            }
            SecVerify.finishOAuthPage();
            getActivity().finish();
        });
        this.ivClose = this.contentView.findViewById(R.id.iv_close);
        this.ivClose.setOnClickListener(view -> {
            SecVerify.finishOAuthPage();
        });
        this.tvTips = this.contentView.findViewById(R.id.tv_tips);
        this.tvTips.setText(this.tips);
        this.cbPrivacy = this.contentView.findViewById(R.id.cb_checkbox);
        this.cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.i("SecVerifyLog", "on check changed: " + isChecked);
                // Only this flag is updated; the SDK's agreement checkbox is synced later, when
                // the one-key button is pressed.
                CustomLoginAdapter.this.privacyChecked = isChecked;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-copies the SDK's masked phone text on every resume, keeping the custom label matched
        // with the hidden original.
        this.tvPhoneNum.setText(this.tvSecurityPhone.getText());
    }

    private void init() {
        // Caches the activity and SDK views from the LoginAdapter getters; every later step reads
        // these fields.
        this.vgBody = getBodyView();
        this.vgContainer = (LinearLayout) getContainerView();
        this.activity = getActivity();
        this.rlTitle = getTitlelayout();
        this.btnLogin = getLoginBtn();
        this.tvSecurityPhone = getSecurityPhoneText();
        this.cbAgreement = getAgreementCheckbox();
        this.operator = getOperatorName();
    }

    private void requestOrientation() {
        // Lets the page rotate with the device sensor.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void setImmTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays content under a transparent status bar; on M and later the second call replaces
            // these flags with full-screen layout plus LIGHT_STATUS_BAR, which draws dark status
            // icons and drops LAYOUT_STABLE.
            this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        // The container gets no system-bar padding, so the custom layout reaches the top of the
        // screen.
        this.vgContainer.setFitsSystemWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
            // On P and later, content may extend into a display cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.activity.getWindow().setAttributes(lp);
        }
    }

    private SpannableString buildSpanString() {
        String agreementText = "";
        // Operator type 1, 2 or 3 picks the agreement title, tip text and agreement address; any
        // other value leaves the title empty and tips and url null, so indexOf gives 0, the
        // operator spans cover nothing, and no operator link can be tapped.
        if (OperatorUtils.getCellularOperatorType() == 1) {
            agreementText = "移动统一认证服务条款";
            this.tips = "认证服务由移动统一提供";
            this.url = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (OperatorUtils.getCellularOperatorType() == 2) {
            agreementText = "联通统一认证服务条款";
            this.tips = "认证服务由联通统一提供";
            this.url = "https://ms.zzx9.cn/html/oauth/protocol2.html";
        } else if (OperatorUtils.getCellularOperatorType() == 3) {
            agreementText = "电信统一认证服务条款";
            this.tips = "认证服务由电信统一提供";
            this.url = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
        }
        // Worked example: the prefix is 8 chars and each title 10, so the title spans [8, 18), the
        // joining character sits at 18, the terms phrase spans [19, 25), and the privacy phrase
        // spans [26, 30).
        String originTxt = "登录/注册即同意" + agreementText + "和服务使用协议、隐私政策并使用本机号码登录";
        int textCol = Color.parseColor("#999999");
        int agreeTextCol = Color.parseColor("#FF3EBB9E");
        int userTermsTextCol = Color.parseColor("#FF3EBB9E");
        int privacyTextCol = Color.parseColor("#FF3EBB9E");
        SpannableString spanString = new SpannableString(originTxt);
        int orgStartIndex = originTxt.indexOf(agreementText);
        // Grey is applied to the whole text first; the colored spans added afterwards override it
        // over the three link ranges.
        spanString.setSpan(new ForegroundColorSpan(textCol), 0, originTxt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline for links; the color comes from the
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                // Passes an empty title, so gotoAgreementPage adds no "privacy" extra for the
                // operator agreement.
                CustomLoginAdapter.gotoAgreementPage(CustomLoginAdapter.this.url, "");
            }
        }, orgStartIndex, agreementText.length() + orgStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(agreeTextCol), orgStartIndex, agreementText.length() + orgStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty("服务使用协议")) {
            // The phrase occurs once, after the operator title, which ends in a different phrase;
            // in the example above it starts at 19.
            int userTermStartIndex = originTxt.lastIndexOf("服务使用协议");
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Builds the terms page address from PTEReqUrl.HOST and fixed query values,
                    // and passes the page title shown with it.
                    CustomLoginAdapter.gotoAgreementPage(String.format("%s/app-useterms-conditions?api_version=%s&app_platform=Android&app_platform_lang=zh-Hans&app_platform_os_version=28&app_ui_lang=%s&app_uuid=YOUR_APP_UUID&app_version=%s", PTEReqUrl.HOST, "1000042", "zh", "2.4.2"), "用户协议");
                }
            }, userTermStartIndex, "服务使用协议".length() + userTermStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(userTermsTextCol), userTermStartIndex, "服务使用协议".length() + userTermStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty("隐私政策")) {
            int privacyStartIndex = originTxt.lastIndexOf("隐私政策");
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    // Also sets the paint's link color, but the ForegroundColorSpan on the same
                    // range decides what is drawn.
                    ds.linkColor = Color.parseColor("#FFFFFF");
                }

                @Override
                public void onClick(View widget) {
                    CustomLoginAdapter.gotoAgreementPage(String.format("%s/app-privacy-policy?api_version=%s&app_platform=Android&app_platform_lang=zh-Hans&app_platform_os_version=28&app_ui_lang=%s&app_uuid=YOUR_APP_UUID&app_version=%s", PTEReqUrl.HOST, "1000042", "zh", "2.4.2"), "隐私政策");
                }
            }, privacyStartIndex, "隐私政策".length() + privacyStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(privacyTextCol), privacyStartIndex, "隐私政策".length() + privacyStartIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanString;
    }

    private static void gotoAgreementPage(String url, String privacy) {
        // A null or empty url, as with an unrecognized operator, shows nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Shows the SDK agreement page on the MobSDK context, carrying the url and, only when
        // non-empty, the title as "privacy".
        AgreementPage page = new AgreementPage();
        Intent intent = new Intent();
        intent.putExtra("extra_agreement_url", url);
        if (!TextUtils.isEmpty(privacy)) {
            intent.putExtra("privacy", privacy);
        }
        page.show(MobSDK.getContext(), intent);
    }
}
