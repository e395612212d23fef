/*
 * Subclass whose view is a VCheckBox built with argument 6. It forwards color, type and
 * follow-system calls to that VCheckBox and skips each call while the reference is null.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;

import com.torviria.widget.selection.VCheckBox;

public class VCustomCheckBox extends CustomCheckBox {
    /**
     * Assigned by initCheckBox while the super constructor is still running. Because it has no
     * initializer, that assignment is not overwritten once the subclass body runs.
     */
    private VCheckBox mVCheckBox;

    public VCustomCheckBox(Context context) {
        super(context);
    }

    public void changeCheckBoxColor(Context context, int primaryColor, int secondaryColor) {
        if (this.mVCheckBox != null) {
            this.mVCheckBox.changeCheckBoxColor(context, primaryColor, secondaryColor);
        }
    }

    public void changeCheckBoxType(int type) {
        if (this.mVCheckBox != null) {
            this.mVCheckBox.changeCheckBoxType(type);
        }
    }

    @Override
    protected View initCheckBox(Context context) {
        this.mVCheckBox = new VCheckBox(context, 6);
        return this.mVCheckBox;
    }

    public void setFollowSystemColor(boolean follow) {
        if (this.mVCheckBox != null) {
            this.mVCheckBox.setFollowSystemColor(follow);
        }
    }
}
