/*
 * Turns a page URL into a started screen. The part before any '?' is looked up in pageName, and a
 * match opens that Flutter page through FlutterBoost in a new engine with the given params.
 * Otherwise the whole URL is tested, in order, against the fragment, native and web view prefixes,
 * each of which starts its own activity. The result is true when an activity was started and false
 * when nothing matched or starting threw.
 */
package com.cn.galranex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn.galranex.jsbrige.WebViewActivity;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PageRouter {
    /**
     * FLUTTER_PAGE_URL is also a key of pageName, so it opens the Flutter page named flutterPage;
     * the other three are matched as prefixes in openPageByUrl.
     */
    public static final String FLUTTER_PAGE_URL = "sample://flutterPage";
    public static final String FLUTTER_FRAGMENT_PAGE_URL = "sample://flutterFragmentPage";
    public static final String NATIVE_PAGE_URL = "sample://nativePage";
    public static final String NATIVE_WEBVIEW_PAGE_URL = "native://webview";

    /**
     * Maps the base of a URL to the Flutter page name handed to FlutterBoost. Every entry maps a
     * name to itself except the last, so for the others the lookup only tests membership. Keys
     * match exactly and case-sensitively, and a key found here wins over the prefix checks.
     */
    public static final Map<String, String> pageName = new HashMap<String, String>() {
        {
            put("read", "read");
            put("first2", "first2");
            put("second", "second");
            put("tab", "tab");

            //speaking
            put("SpeakingReferenceAnswerPage", "SpeakingReferenceAnswerPage");

            //问题列表
            put("questionList", "questionList");
            // key 商品列表
            put("QuestionListKeyKingPage", "QuestionListKeyKingPage");
            //key 详情
            put("QuestionDetailKeyKingPage", "QuestionDetailKeyKingPage");
            //练习 详情
            put("QuestionDetailPracticePage", "QuestionDetailPracticePage");
            //答案概览
            put("QuestionAttemptGradePage", "QuestionAttemptGradePage");
            put("KeyKingPage", "KeyKingPage");//Key King支付页
            put("QuestionUserCommentListPage", "QuestionUserCommentListPage");
            put("ReportPage", "ReportPage");//举报建议
            put("WebViewPage", "WebViewPage");//web
            put("SourceTextPage", "SourceTextPage");

            //home
            put("HomePage", "HomePage");//首页
            put("LoginPage", "LoginPage");//登录页
            put("RegisterPage", "RegisterPage");//注册页
            put("PerfectInformationPage", "PerfectInformationPage");//完善信息页

            //me
            put("meIndexPage", "meIndexPage");//我的首页
            put("WordBookListPage", "WordBookListPage");//词本列表页
            put("WordBookDetailPage", "WordBookDetailPage");//词本详情页
            put("CollectListPage", "CollectListPage");//收藏夹列表页
            put("CollectDetailPage", "CollectDetailPage");//收藏夹详情页
            put("UserInfoPage", "UserInfoPage");//用户信息页
            put("EditNickNamePage", "EditNickNamePage");//编辑昵称页
            put("EditPhonePage", "EditPhonePage");//编辑手机号页
            put("EditEmailPage", "EditEmailPage");//编辑邮箱页
            put("EditPasswordPage", "EditPasswordPage");//编辑密码页
            put("FeedbackPage", "FeedbackPage");//反馈页
            put("FindPasswordPage", "FindPasswordPage");//找回密码页
            put("VerificationLoginPage", "VerificationLoginPage");//验证码登录页
            put("EmailLoginPage", "EmailLoginPage");//邮箱登录页
            put("CountryCodePage", "CountryCodePage");//国家编码页

            //exam
            put("SelectExaminationRoomPage", "SelectExaminationRoomPage");//选择考场页
            put("ExaminationRoomPage", "ExaminationRoomPage");//考场页
            put("ExamRecallListPage", "ExamRecallListPage");//考试回顾列表页
            put("ExamRecallDetailPage", "ExamRecallDetailPage");//考试回顾详情页

            put("PrivacyPage", "PrivacyPage");//隐私政策页
            put("AboutUsPage", "AboutUsPage");//关于我们页

            put("sample://flutterPage", "flutterPage");
        }
    };

    /**
     * Uses request code 0, so from an Activity the Flutter page is still started for a result.
     */
    public static boolean openPageByUrl(Context context, String url, Map params) {
        return openPageByUrl(context, url, params, 0);
    }

    /**
     * url must not be null: it is split before the try block, so a null url throws instead of
     * returning false. The web view path reads from params, so a null map there ends in false
     * through the catch.
     */
    public static boolean openPageByUrl(Context context, String url, Map params, int requestCode) {

        // Only the text before the first '?' is kept: for HomePage?tab=1, baseUrl is HomePage. The
        // query is dropped, so any values must come through params.
        String[] urlArr = url.split("\\?");
        String baseUrl = urlArr[0];

        Log.i("openPageByUrl", baseUrl);
        // Any Throwable below, including one from a null params map or from starting the activity,
        // is swallowed and turns into false.
        try {
            if (pageName.containsKey(baseUrl)) {
                // Each page gets a fresh Flutter engine, and the mapped name, not the URL, becomes
                // the FlutterBoost page url. requireNonNull cannot fail here because the key was
                // just found and no entry maps to null.
                Intent intent = BoostFlutterActivity.withNewEngine().url(Objects.requireNonNull(pageName.get(baseUrl)))
                        .params(params).backgroundMode(BoostFlutterActivity.BackgroundMode.opaque).build(context);
                // Only an Activity can start for a result; other contexts fall back to
                // startActivity and the request code is ignored.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                return true;
            }else if (url.startsWith(FLUTTER_FRAGMENT_PAGE_URL)) {
                Intent intent = new Intent(context,
                        FlutterFragmentPageActivity.class);
                context.startActivity(intent);
                return true;
            } else if (url.startsWith(NATIVE_PAGE_URL)) {
                Intent intent = new Intent(context, NativePageActivity.class);
                context.startActivity(intent);
                return true;
            } else if (url.startsWith(NATIVE_WEBVIEW_PAGE_URL)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // The page address comes from params arg; when arg is absent, String.valueOf
                // yields the text null instead of the extra being skipped.
                intent.putExtra("url", String.valueOf(params.get("arg")));
                // The remaining extras are optional and are added only when present, each as its
                // String.valueOf text.
                if (params.get("arg1") != null) {
                    intent.putExtra("showShare", String.valueOf(params.get("arg1")));
                }
                if (params.get("title") != null) {
                    intent.putExtra("title", String.valueOf(params.get("title")));
                }
                if (params.get("desc") != null) {
                    intent.putExtra("desc", String.valueOf(params.get("desc")));
                }
                if (params.get("thum") != null) {
                    intent.putExtra("thum", String.valueOf(params.get("thum")));
                }
                if (params.get("extra") != null) {
                    intent.putExtra("extra", String.valueOf(params.get("extra")));
                }
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable ignored) {
        }
        // Reached when no rule matched or when starting threw.
        return false;
    }
}
