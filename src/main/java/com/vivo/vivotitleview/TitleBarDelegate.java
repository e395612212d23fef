/*
 * Forwards title bar calls from an activity to a title view that it looks up in that activity,
 * holding the view in a single field. bindTitleView must run after the activity's content is set.
 * Until it finds the view, every setter does nothing and every getter returns null. Binding also
 * installs a default left-button handler that finishes the activity.
 */
package com.vivo.vivotitleview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class TitleBarDelegate implements TitleBarApi {
	/**
	 * Used both to find the title view and as the target of the default left-button action.
	 */
	private Activity activity;

	public TitleBarDelegate(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Default back action installed by bindTitleView; it closes the host activity. Callers replace
	 * it through setLeftButtonClickListener after binding.
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (activity != null) {
				activity.finish();
			}
		}
	};

	/**
	 * Null until bindTitleView finds R.id.bbk_titleview; each method below checks it before use.
	 */
	private BbkTitleView titleView;

	@Override
	public void resetLeftButton() {
		if (titleView != null) {
			titleView.resetLeftButton();
		}
	}

	@Override
	public void setLeftButtonIcon(int icon) {
		if (titleView != null) {
			titleView.setLeftButtonIcon(icon);
		}
	}

	@Override
	public void setRightButtonClickListener(View.OnClickListener listener) {
		if (titleView != null) {
			titleView.setRightButtonClickListener(listener);
		}
	}

	/**
	 * Searches the activity, not the passed view, so it finds the title view only once that view
	 * is part of the activity's content; if none is found, titleView stays null.
	 */
	public void bindTitleView(View contentView) {
		titleView = (BbkTitleView) activity.findViewById(R.id
				.bbk_titleview);
		if (titleView != null) {
			titleView.setLeftButtonClickListener(leftClickListener);
		}
	}

	@Override
	public void setRightButtonText(CharSequence text) {
		if (titleView != null) {
			titleView.setRightButtonText(text);
		}
	}

	@Override
	public void addRightButton(CharSequence text, int icon, View.OnClickListener listener) {
		if (titleView != null) {
			titleView.addRightButton(text, icon, listener);
		}
	}

	@Override
	public void setCenterSubViewVisible(boolean visible) {
		if (titleView != null) {
			titleView.setCenterSubViewVisible(visible);
		}
	}

	@Override
	public void clearRightButton() {
		if (titleView != null) {
			titleView.clearRightButton();
		}
	}

	@Override
	public void setRightButtonIcon(int icon) {
		if (titleView != null) {
			titleView.setRightButtonIcon(icon);
		}
	}

	@Override
	public void setLeftButtonClickListener(View.OnClickListener listener) {
		if (titleView != null) {
			titleView.setLeftButtonClickListener(listener);
		}
	}

	@Override
	public void setLeftButtonText(CharSequence text) {
		if (titleView != null) {
			titleView.setLeftButtonText(text);
		}
	}

	@Override
	public void addLeftButton(CharSequence text,int icon,
			View.OnClickListener listener) {
		if (titleView != null) {
			titleView.addLeftButton(text,icon, listener);
		}
	}

	@Override
	public void setRightButtonEnable(boolean clickable) {
		if (titleView != null) {
			titleView.setRightButtonEnable(clickable);
		}
	}

	@Override
	public void resetCenterView() {
		if (titleView != null) {
			titleView.resetCenterView();
		}
	}

	@Override
	public void setCenterSubText(CharSequence text) {
		if (titleView != null) {
			titleView.setCenterSubText(text);
		}
	}

	@Override
	public void setLeftButtonEnable(boolean clickable) {
		if (titleView != null) {
			titleView.setLeftButtonEnable(clickable);
		}
	}

	@Override
	public void resetTitleBar() {
		if (titleView != null) {
			titleView.resetTitleBar();
		}
	}

	@Override
	public void setCenterText(CharSequence text) {
		if (titleView != null) {
			titleView.setCenterText(text);
		}
	}

	/**
	 * Shows or hides the whole bar; this is not part of TitleBarApi.
	 */
	protected void setDelegateVisible(boolean visible) {
		if (titleView != null) {
			titleView.setTitleVisible(visible);
		}
	}

	@Override
	public Button getLeftButton() {
		// Null both before binding and when binding found no title view.
		return titleView == null ? null : titleView.getLeftButton();
	}

	/**
	 * Same effect as setCenterText; TitleBarActivity.setTitle routes here.
	 */
	public void setTitleText(CharSequence title) {
		if (titleView != null) {
			titleView.setCenterText(title);
		}
	}

	@Override
	public Button getRightButton() {
		return titleView == null ? null : titleView.getRightButton();
	}

	@Override
	public TextView getCenterView() {
		return titleView == null ? null : titleView.getCenterView();
	}
}
