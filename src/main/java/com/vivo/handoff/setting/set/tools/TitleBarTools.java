/*
 * Wraps the back button, help button and title of a title bar found by id inside a given content
 * view. Chained setters set their listeners, the help visibility and the title.
 */
package com.vivo.handoff.setting.set.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.vivo.handoff.setting.R;

public final class TitleBarTools {

    private final ImageView mBackIv;
    private final ImageView mHelpIv;
    private final TextView mTitleTv;

    public TitleBarTools(View contentView) {
        // The views are looked up once here, so the content view must contain all three ids. A
        // missing one leaves its field null and the matching setter fails.
        mBackIv = contentView.findViewById(R.id.back_iv);
        mTitleTv = contentView.findViewById(R.id.setting_title_tv);
        mHelpIv = contentView.findViewById(R.id.help_iv);
    }

    /**
     * 设置返回方法
     * @param listener 返回按钮监听器
     * @return 当前的titleBar工具对象
     */
    public TitleBarTools setBackClick(View.OnClickListener listener) {
        mBackIv.setOnClickListener(listener);
        return this;
    }


    /**
     * 设置帮助点击事件
     * @param listener 帮助按钮监听器
     * @return 当前的titleBar工具对象
     */
    public TitleBarTools setHelpClick(View.OnClickListener listener) {
        mHelpIv.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置帮助的可见性
     * @param show 显示或隐藏
     * @return 当前的titleBar工具对象
     */
    public TitleBarTools setHelpVisible(boolean show) {
        // Uses GONE rather than INVISIBLE, so a hidden help icon takes no layout space.
        mHelpIv.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /***
     * 设置标题
     * @param title 标题字符串id
     * @return 当前的titleBar工具对象
     */
    public TitleBarTools setTitle(@StringRes int title) {
        String s = mTitleTv.getResources().getString(title);
        mTitleTv.setText(s);
        return this;
    }


}
