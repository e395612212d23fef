/*
 * Hosts an activity whose window content is wrapped in a layout holding a custom title bar, with
 * every TitleBarApi call forwarded to a TitleBarDelegate. When useCustomTitle returns true,
 * onCreate installs the wrapper and binds the bar before the superclass runs. Later setContentView
 * calls place the caller's layout inside the wrapper's content frame instead of replacing the
 * wrapper. When it returns false nothing is bound, so the forwarded setters do nothing and the
 * getters return null.
 */
package com.vivo.vivotitleview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TitleBarActivity extends AppCompatActivity implements
		TitleBarApi {
	/**
	 * Set only in onCreate on the custom-title path; setContentView(int) uses it only when
	 * contentFrame is non-null, which implies that path ran.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * The frame with id android.R.id.content inside the wrapper layout. It stays null if the
	 * custom title is off or the layout lacks that id, and then setContentView falls back to the
	 * superclass.
	 */
	private FrameLayout contentFrame;

	/**
	 * Built with this during construction; it holds no title view until initTitleBar binds one.
	 */
	private TitleBarDelegate titleDelegate = new TitleBarDelegate(this);

	private BbkTitleView titleView;

	private void initTitleBar(View contentView) {
		contentFrame = (FrameLayout) contentView.findViewById(android.R.id.content);

		titleDelegate.bindTitleView(contentView);

		titleView = (BbkTitleView) contentView.findViewById(R.id.bbk_titleview);
		// Seeds the bar's center text with the title the activity already has when the wrapper is
		// installed.
		CharSequence title = super.getTitle();
		if (title != null) {
			titleDelegate.setCenterText(title);
		}
	}

	@Override
	public void resetLeftButton() {
		titleDelegate.resetLeftButton();
	}

	@Override
	public void setLeftButtonIcon(int icon) {
		titleDelegate.setLeftButtonIcon(icon);
	}

	@Override
	public void setRightButtonClickListener(View.OnClickListener listener) {
		titleDelegate.setRightButtonClickListener(listener);
	}

	@Override
	public void setRightButtonText(CharSequence text) {
		titleDelegate.setRightButtonText(text);
	}

	@Override
	public void addRightButton(CharSequence text, int icon, View.OnClickListener listener) {
		titleDelegate.addRightButton(text, icon, listener);
	}

	@Override
	public void setCenterSubViewVisible(boolean visible) {
		titleDelegate.setCenterSubViewVisible(visible);
	}

	@Override
	public void clearRightButton() {
		titleDelegate.clearRightButton();
	}

	@Override
	public void setRightButtonIcon(int icon) {
		titleDelegate.setRightButtonIcon(icon);
	}

	@Override
	public void setLeftButtonClickListener(View.OnClickListener listener) {
		titleDelegate.setLeftButtonClickListener(listener);
	}

	@Override
	public void setLeftButtonText(CharSequence text) {
		titleDelegate.setLeftButtonText(text);
	}

	@Override
	public void addLeftButton(CharSequence text, int icon, View.OnClickListener listener) {
		titleDelegate.addLeftButton(text, icon, listener);
	}

	@Override
	public void setRightButtonEnable(boolean clickable) {
		titleDelegate.setRightButtonEnable(clickable);
	}

	@Override
	public void resetCenterView() {
		titleDelegate.resetCenterView();
	}

	@Override
	public void setCenterSubText(CharSequence text) {
		titleDelegate.setCenterSubText(text);
	}

	@Override
	public void setLeftButtonEnable(boolean clickable) {
		titleDelegate.setLeftButtonEnable(clickable);
	}

	@Override
	public void resetTitleBar() {
		titleDelegate.resetTitleBar();
	}

	@Override
	public void setCenterText(CharSequence text) {
		titleDelegate.setCenterText(text);
	}

	@Override
	public Button getLeftButton() {
		return titleDelegate.getLeftButton();
	}

	@Override
	public Button getRightButton() {
		return titleDelegate.getRightButton();
	}

	@Override
	public TextView getCenterView() {
		return titleDelegate.getCenterView();
	}

	/**
	 * 子类可通过返回false选择不显示自定义标题栏
	 */
	public boolean useCustomTitle() {
		// Read in onCreate and again in each setContentView, so an override should return the same
		// value every time.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (useCustomTitle()) {
			// Must come before any content view is installed, because a window feature can't be
			// requested after that.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			layoutInflater = LayoutInflater.from(this);
			ViewGroup maskContentView = (ViewGroup) layoutInflater.inflate(R.layout.vigour_screen_title, null);
			// Calls the superclass directly so that the wrapper itself becomes the window content
			// instead of being routed into contentFrame.
			super.setContentView(maskContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// Runs only after the wrapper is the window content, because the delegate looks up the
			// title view through the activity.
			initTitleBar(maskContentView);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes only to the custom bar's center text and does not call the superclass setTitle;
		// with no bound bar it has no effect.
		titleDelegate.setTitleText(title);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a parent attaches the layout as a child of contentFrame, so the title bar
		// stays in place above it.
		if (useCustomTitle() && contentFrame != null) {
			layoutInflater.inflate(layoutResID, contentFrame);
		} else {
			super.setContentView(layoutResID);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		if (useCustomTitle() && contentFrame != null) {
			contentFrame.addView(view, params);
		} else {
			super.setContentView(view, params);
		}
	}
}
