/*
 * Full-screen translucent dialog built from the common_dialog layout, with a title, an optional
 * subtitle, and positive and negative buttons. The constructor inflates the layout and looks up
 * the views, then installs default listeners that only dismiss. The setters later replace those
 * listeners, and applyStyle switches button visibility and backgrounds from a DialogButtonStyle.
 * Showing is skipped once the owning activity is finishing.
 */
package com.privavo.cloud.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvidor.tangguoyun.R;

/**
 *
 * 通用对话框
 */
public class CustomDialog extends Dialog {
    //取消
    protected Button negativeButton;
    //确定
    protected Button positiveButton;

    //按钮条
    private View buttonBar;

    //标题、内容及可点击关闭的视图
    private TextView titleView;
    private TextView subtitleView;
    private View dividerView;
    /**
     * Kept so show() can check whether the owning activity is still alive.
     */
    private final Activity activity;
    public CustomDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.common_dialog);
        // initViews must run before bindListeners, which dereferences the button and divider
        // fields it fills.
        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        // A null or finishing activity skips the show without any error.
        if(activity != null && !activity.isFinishing()) {
            super.show();
        }
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The divider starts hidden (see initViews) yet still dismisses on click once made
        // visible.
        dividerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initViews() {
        subtitleView = (TextView) findViewById(R.id.common_dialog_subtitle);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        positiveButton = (Button) findViewById(R.id.common_dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.common_dialog_negative_button);
        buttonBar = findViewById(R.id.common_dialog_button_bar);
        dividerView = findViewById(R.id.common_dialog_divider);
        dividerView.setVisibility(View.GONE);
    }

    //设置标题文本
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    //设置内容
    public void setSubtitleText(String subtitle) {
        // The subtitle is made visible on every call, so even an empty string shows the view.
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(subtitle);
    }

    //设置确定按钮
    public void setPositiveButton(String positiveText, View.OnClickListener positiveListener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(positiveText);
        // Replaces the default dismiss listener, so the dialog stays open unless the caller's
        // listener dismisses it.
        positiveButton.setOnClickListener(positiveListener);
    }

    //设置取消按钮
    public void setNegativeButton(String negativeText, View.OnClickListener negativeListener){
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);
    }

    /**
     * 应用Style
     */
    public void applyStyle(DialogButtonStyle style){
        negativeButton.setVisibility(style.negativeVisibility);
        positiveButton.setVisibility(style.positiveVisibility);
        buttonBar.setVisibility(style.buttonBarVisibility);
        // A background of 0 means none: the resource is applied only when positive, otherwise the
        // background is cleared. For POSITIVE_AND_NEGATIVE, both buttons get their left and right
        // line drawables.
        if (style.positiveBackground > 0) {
            positiveButton.setBackgroundResource(style.positiveBackground);
        } else {
            // View.setBackground exists only above API 15, so older releases fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                positiveButton.setBackground(null);
            } else {
                positiveButton.setBackgroundDrawable(null);
            }
        }
        if (style.negativeBackground > 0) {
            negativeButton.setBackgroundResource(style.negativeBackground);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                negativeButton.setBackground(null);
            } else {
                negativeButton.setBackgroundDrawable(null);
            }
        }
    }
}
