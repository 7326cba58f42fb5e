/*
 * Shows a full-window loading dialog with a transparent background, styled by Theme_LoadingDialog
 * and filled by the dialog_loading layout.
 */
package com.cn.galranex.jsbrige;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.cn.galranex.R;

/**
 * @description : webView 加载的时候的loadding
 */
public class WebLoadingDialog extends Dialog {
    public WebLoadingDialog(Context context) {
        super(context, R.style.Theme_LoadingDialog);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set before the layout is attached, making the dialog fill the
        // window with no padding so only the layout's own content shows.
        initWindowAttribute();
        setContentView(R.layout.dialog_loading);
        setCancelable(true);//点击返回键，弹窗隐藏
        setCanceledOnTouchOutside(false);//点击外围，不响应
        initView();
    }

    /**
     * Window Attribute
     */
    private void initWindowAttribute() {
        //背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initView() {

    }


}
