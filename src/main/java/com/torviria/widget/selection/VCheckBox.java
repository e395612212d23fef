package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.CheckBox;

/**
 * The kit's check box. Its box is tinted: the primary colour when checked, the secondary one
 * otherwise. The type picks the box style the kit draws (kept for the vendor drawables).
 */
public class VCheckBox extends CheckBox {
    private int mType;
    private boolean mFollowSystemColor;

    public VCheckBox(Context context, int type) {
        super(context);
        mType = type;
    }

    public void changeCheckBoxColor(Context context, int primaryColor, int secondaryColor) {
        setButtonTintList(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{primaryColor, secondaryColor}));
    }

    public void changeCheckBoxType(int type) {
        mType = type;
    }

    /** Follows the vendor's system accent colour where the ROM offers one. */
    public void setFollowSystemColor(boolean follow) {
        mFollowSystemColor = follow;
    }
}
