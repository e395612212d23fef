/*
 * Wraps a check box view behind a small API. The constructor builds the view through the
 * overridable initCheckBox, and createCheckBox always returns the VCheckBox-backed subclass. The
 * color, type and follow-system methods do nothing here.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public class CustomCheckBox {
    public Context mContext;
    public View mView;

    public CustomCheckBox(Context context) {
        this.mContext = context;
        // This runs inside the constructor, before any subclass field initializers, so an override
        // cannot rely on its own initialized fields.
        this.mView = initCheckBox(context);
    }

    public static CustomCheckBox createCheckBox(Context context) {
        return new VCustomCheckBox(context);
    }

    public void changeCheckBoxColor(Context context, int primaryColor, int secondaryColor) {
    }

    public void changeCheckBoxType(int type) {
    }

    public View getView() {
        return this.mView;
    }

    protected View initCheckBox(Context context) {
        return new CheckBox(context);
    }

    public void setFollowSystemColor(boolean follow) {
    }
}
