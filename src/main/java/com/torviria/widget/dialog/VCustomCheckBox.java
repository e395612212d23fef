package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;

import com.torviria.widget.selection.VCheckBox;

public class VCustomCheckBox extends CustomCheckBox {
    /**
     * Set by initCheckBox during the super constructor. It has no initializer, so that value
     * survives; adding one, even = null, would wipe it afterwards.
     */
    private VCheckBox mVCheckBox;

    public VCustomCheckBox(Context context) {
        super(context);
    }

    /**
     * Each forwarding method ignores the call while mVCheckBox is null.
     */
    public void changeCheckBoxColor(Context context, int primaryColor, int secondaryColor) {
        VCheckBox vCheckBox = this.mVCheckBox;
        if (vCheckBox != null) {
            vCheckBox.changeCheckBoxColor(context, primaryColor, secondaryColor);
        }
    }

    public void changeCheckBoxType(int type) {
        VCheckBox vCheckBox = this.mVCheckBox;
        if (vCheckBox != null) {
            vCheckBox.changeCheckBoxType(type);
        }
    }

    @Override
    protected View initCheckBox(Context context) {
        VCheckBox vCheckBox = new VCheckBox(context, 6);
        this.mVCheckBox = vCheckBox;
        return vCheckBox;
    }

    public void setFollowSystemColor(boolean follow) {
        VCheckBox vCheckBox = this.mVCheckBox;
        if (vCheckBox != null) {
            vCheckBox.setFollowSystemColor(follow);
        }
    }
}
