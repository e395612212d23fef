package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * The kit's title bar, built on AppCompat's Toolbar: a navigation button, a title that can take
 * clicks, and icon menu items addressed by the ids addMenuItem returns. Icons are drawable resource
 * ids or the kit's icon codes (ICON_BACK for the back arrow, any other code a menu icon).
 */
public class VToolbar extends Toolbar {
    /** Icon code of the back arrow. */
    public static final int ICON_BACK = 3909;

    private boolean mAddingMenu;
    private int mNextOrder;
    private CharSequence mNavigationDescription;
    private View.OnClickListener mTitleClickListener;
    private int mHeadingLevel;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int iconRes(int icon) {
        if ((icon >>> 24) != 0) {
            return icon;
        }
        return icon == ICON_BACK ? R.drawable.vigour_title_btn_back : R.drawable.torviria_vtoolbar_menu_icon;
    }

    /** Sets the navigation icon by resource id or icon code; 0 removes it. */
    @Override
    public void setNavigationIcon(int icon) {
        // Any icon code on the navigation button is a back arrow (3909 here, 3859 on older pages).
        super.setNavigationIcon(icon == 0 ? 0 : (icon >>> 24) != 0 ? icon : R.drawable.vigour_title_btn_back);
        if (mNavigationDescription != null) {
            setNavigationContentDescription(mNavigationDescription);
        }
    }

    @Override
    public void setNavigationContentDescription(CharSequence description) {
        mNavigationDescription = description;
        super.setNavigationContentDescription(description);
    }

    /** Shows or hides the navigation button (View.VISIBLE, View.GONE...). */
    public void setNavigationViewVisiable(int visibility) {
        if (visibility == VISIBLE && getNavigationIcon() == null) {
            setNavigationIcon(ICON_BACK);
        } else if (visibility != VISIBLE) {
            setNavigationIcon(null);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        bindTitleView();
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        mTitleClickListener = listener;
        bindTitleView();
    }

    /** A heading level above 0 marks the title as an accessibility heading. */
    public void setHeadingLevel(int level) {
        mHeadingLevel = level;
        bindTitleView();
    }

    private void bindTitleView() {
        CharSequence title = getTitle();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && title != null && title.equals(((TextView) child).getText())) {
                child.setOnClickListener(mTitleClickListener);
                child.setClickable(mTitleClickListener != null);
                child.setAccessibilityHeading(mHeadingLevel > 0);
            }
        }
    }

    /** Begins a batch of addMenuItem calls; endAddMenu shows them. */
    public void startAddMenu() {
        mAddingMenu = true;
    }

    /** Adds an always-shown icon item and returns its id. */
    public int addMenuItem(int icon) {
        int id = View.generateViewId();
        MenuItem item = getMenu().add(Menu.NONE, id, mNextOrder++, null);
        item.setIcon(iconRes(icon));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setVisible(!mAddingMenu);
        return id;
    }

    public void endAddMenu() {
        mAddingMenu = false;
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(true);
        }
    }

    public void setMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        setOnMenuItemClickListener(listener);
    }

    public void setMenuItemEnable(int id, boolean enable) {
        MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setEnabled(enable);
        }
    }

    /** Returns an item greyed out by setMenuItemEnable(id, false) to its enabled look. */
    public void resetMenuItemGrayed(int id) {
        setMenuItemEnable(id, true);
    }

    public void setMenuItemTint(int id, ColorStateList tint, PorterDuff.Mode mode) {
        MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setIconTintList(tint);
            item.setIconTintMode(mode);
        }
    }

    /** The description also serves as the item's title, its word where the icon is not shown. */
    public void setMenuItemContentDescription(int id, String description) {
        MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setContentDescription(description);
            item.setTitle(description);
        }
    }
}
