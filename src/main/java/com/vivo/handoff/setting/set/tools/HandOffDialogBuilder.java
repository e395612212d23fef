/*
 * Builds a two-button overlay AlertDialog around a layout inflated once in the constructor.
 * Callers store the title, content, button texts and click listeners through the chained setters,
 * or get a SpanUtils for any of the four text views. They then call build, which styles the
 * window, copies the stored texts into empty views and wires the buttons. Texts are read only
 * during build, but the listeners are read at click time, so a listener set after build still
 * takes effect.
 */
package com.vivo.handoff.setting.set.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import device.props.SystemProps;

import com.vivo.handoff.setting.R;

public final class HandOffDialogBuilder {

    private final Context mContext;
    /**
     * Inflated in the constructor, so the span creators work before build. Every call to build
     * attaches this same view.
     */
    private View mDialogView;

    private TextView titleTv;
    private TextView completeBtn;
    private TextView cancelBtn;
    private TextView contentTv;

    private CharSequence mTitleText;
    private CharSequence mContentText;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private View.OnClickListener mNegativeButtonClickListener;
    private View.OnClickListener mPositiveButtonClickListener;

    public HandOffDialogBuilder(@NonNull Context context) {
        mContext = context;
        initView();
    }

    /**
     * 创建Span对象
     * @param view textView
     * @return spanUtils
     */
    private SpanUtils createTextViewSpan(TextView view) {
        return SpanUtils.with(view);
    }

    /**
     *  定义dialog底部弹出的样式
     *  @param window dialog的window
     */
    private void dialogBottomStyleRom4(Window window) {
        // Does nothing for a null window. Otherwise it makes the window full-screen, transparent
        // and wrap-content, and lifts the dialog through bottom padding on the decor view rather
        // than through the layout params.
        if (null != window) {
            WindowManager.LayoutParams wl = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // 设置dialog的动画
            window.setWindowAnimations(R.style.HandOffCommonDoubleDialog);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            Resources res = window.getContext().getResources();
            // On devices without hardware main keys the system navigation bar height is
            // subtracted. For example, a 48 px margin with a 30 px navigation bar leaves 18 px of
            // padding.
            int bottomMargin = res.getDimensionPixelOffset(R.dimen.dialog_margin_bottom);
            // 针对无主按键机型，适配机型底部距离下边的高度调整
            if (SystemProps.hasNoMainKeys()){
                Context ctx = window.getContext();
                Resources res2 = ctx.getResources();
                int resourceId = res2.getIdentifier("navigation_bar_height", "dimen", "android");
                int navBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
                // 无主按键机型 底部margin减去虚拟导航条的高度
                bottomMargin = bottomMargin - navBarHeight;
            }
            window.getDecorView().setPadding(0, 0, 0, bottomMargin);
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.gravity = getDialogShowGravity();
            wl.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            window.setAttributes(wl);
        }
    }

    /**
     * 获取弹窗显示的位置，平板中间显示（Gravity_CENTER），其余底部显示
     * @return 弹框当前的位置
     */
    private int getDialogShowGravity() {
        // Tablets center the dialog and all other devices place it at the bottom, decided by
        // SystemProps.isPad each time the window is styled.
        return SystemProps.isPad ? Gravity.CENTER : Gravity.BOTTOM;
    }

    /**
     * 初始化dialog的view视图
     */
    private void initView() {
        mDialogView = View.inflate(mContext, R.layout.layout_common_double_btn_dialog, null);
        titleTv = mDialogView.findViewById(R.id.title_tv);
        completeBtn = mDialogView.findViewById(R.id.complete_btn);
        cancelBtn = mDialogView.findViewById(R.id.cancel_btn);
        contentTv = mDialogView.findViewById(R.id.content_tv);
    }

    /**创建dialog*/
    public AlertDialog build() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.Theme_HandOff_Alert_Dialog)
                .setView(mDialogView).create();
        final Window window = alertDialog.getWindow();
        if (null != window) {
            // Shows the dialog as a system overlay window. It uses TYPE_APPLICATION_OVERLAY from
            // Android O on and TYPE_SYSTEM_ALERT before, since apps can no longer use the older
            // type from O.
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialogBottomStyleRom4(window);
        }
        // A view that already has text, such as text from the layout or text set earlier on the
        // view, keeps it and the stored setter value is ignored. The same rule holds for both
        // buttons and the content.
        if (TextUtils.isEmpty(titleTv.getText())) {
            titleTv.setText(mTitleText);
        }
        if (TextUtils.isEmpty(completeBtn.getText())) {
            // completeBtn carries the negative text and listener, and cancelBtn carries the
            // positive ones.
            completeBtn.setText(mNegativeButtonText);
        }
        // 左侧按钮点击：关闭弹框后回调监听
        completeBtn.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs. An exception from the listener is
            // printed instead of propagating, so the dialog closes either way.
            alertDialog.dismiss();
            if(null != mNegativeButtonClickListener){
                try {
                    mNegativeButtonClickListener.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (TextUtils.isEmpty(cancelBtn.getText())) {
            cancelBtn.setText(mPositiveButtonText);
        }
        // 右侧按钮点击：关闭弹框后回调监听
        cancelBtn.setOnClickListener(v -> {
            alertDialog.dismiss();
            if(null != mPositiveButtonClickListener){
                try {
                    mPositiveButtonClickListener.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (TextUtils.isEmpty(contentTv.getText())) {
            contentTv.setText(mContentText);
        }
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Returns a SpanUtils bound to the content view, usable at any time after construction.
     */
    public SpanUtils createContentSpan() {
        return createTextViewSpan(contentTv);
    }

    /**
     * 创建左侧按钮的span对象
     * @return spanUtils
     */
    public SpanUtils createNegativeSpan() {
        return createTextViewSpan(completeBtn);
    }

    /**
     * 创建右侧按钮的span对象
     * @return spanUtils
     */
    public SpanUtils createPositiveSpan() {
        return createTextViewSpan(cancelBtn);
    }

    /**
     * 创建title区域的span对象
     * @return spanUtils
     */
    public SpanUtils createTitleSpan() {
        return createTextViewSpan(titleTv);
    }

    /**
     * dialog中间展示的内容
     * @param contentText 内容
     * @return 当前的dialog
     */
    public HandOffDialogBuilder setContentText(CharSequence contentText) {
        mContentText = contentText;
        return this;
    }

    /**
     * dialog的左侧按钮的监听
     * @param listener listener
     * @return 当前的dialog
     */
    public HandOffDialogBuilder setNegativeButtonClickListener(View.OnClickListener listener) {
        mNegativeButtonClickListener = listener;
        return this;
    }

    /**
     * dialog左侧按钮的文本
     * @param buttonText 左侧按钮的文本
     * @return 当前的dialog
     */
    public HandOffDialogBuilder setNegativeButtonText(CharSequence buttonText) {
        mNegativeButtonText = buttonText;
        return this;
    }

    /**
     * dialog的右侧按钮的监听
     * @param listener listener
     * @return 当前的dialog
     */
    public HandOffDialogBuilder setPositiveButtonClickListener(View.OnClickListener listener) {
        mPositiveButtonClickListener = listener;
        return this;
    }

    /**
     * dialog右侧按钮的文本
     * @param buttonText 右侧按钮的文本
     * @return 当前的dialog
     */
    public HandOffDialogBuilder setPositiveButtonText(CharSequence buttonText) {
        mPositiveButtonText = buttonText;
        return this;
    }

    /**
     * 设置当前的标题
     * @param titleText 标题
     * @return 当前的dialog
     */
    public HandOffDialogBuilder setTitleText(CharSequence titleText) {
        mTitleText = titleText;
        return this;
    }
}
