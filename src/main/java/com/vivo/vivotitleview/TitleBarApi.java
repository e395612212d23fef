/*
 * Contract for driving a title bar: a left and a right button, each with text, icon, click
 * listener and enabled state, plus a center title with an optional subtitle. It also covers
 * resetting parts of the bar to their default state and handing out the underlying button and text
 * views. TitleBarActivity and TitleBarDelegate implement it, and the activity does so by
 * forwarding each call to the delegate.
 */
package com.vivo.vivotitleview;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public interface TitleBarApi {
	/**
	 * 添加左侧按钮
	 */
	void addLeftButton(CharSequence text, int icon,
			View.OnClickListener listener);

	/**
	 * 设置标题内容文本
	 */
	void setCenterText(CharSequence text);

	/**
	 * 设置左侧按钮点击事件
	 */
	void setLeftButtonClickListener(View.OnClickListener listener);

	/**
	 * 设置左侧按钮文字
	 */
	void setLeftButtonText(CharSequence text);

	/**
	 * 设置左侧按钮图标
	 */
	void setLeftButtonIcon(int icon);

	/**
	 * 重置标题的左右按钮为默认状态
	 */
	void resetTitleBar();

	/**
	 * 恢复标题内容为默认状态
	 */
	void resetCenterView();

	/**
	 * 恢复左侧按钮为默认状态
	 */
	void resetLeftButton();

	/**
	 * 添加右侧按钮
	 */
	void addRightButton(CharSequence text, int icon, View.OnClickListener listener);

	/**
	 * 设置右侧按钮点击事件
	 */
	void setRightButtonClickListener(View.OnClickListener listener);

	/**
	 * 设置右侧按钮文字
	 */
	void setRightButtonText(CharSequence text);

	/**
	 * 设置右侧按钮图标
	 */
	void setRightButtonIcon(int icon);

	/**
	 * 删除右侧按钮或图标
	 */
	void clearRightButton();

	/**
	 * 设置左侧按钮是否可点击
	 */
	void setLeftButtonEnable(boolean clickable);

	/**
	 * 设置右侧按钮是否可点击
	 */
	void setRightButtonEnable(boolean clickable);

	/**
	 * 设置标题副标题文本
	 */
	void setCenterSubText(CharSequence text);

	/**
	 * 设置副标题可见与否
	 */
	void setCenterSubViewVisible(boolean visible);

	/**
	 * 获取左侧按钮对象
	 */
	Button getLeftButton();

	/**
	 * 获取右侧按钮对象
	 */
	Button getRightButton();

	/**
	 * 获取标题内容对象
	 */
	TextView getCenterView();
}
