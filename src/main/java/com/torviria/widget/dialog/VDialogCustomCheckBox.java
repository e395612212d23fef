package com.torviria.widget.dialog;

import android.content.Context;
import android.widget.CheckBox;

/** A dialog's check box with a hint text whose colour is a resource. */
public class VDialogCustomCheckBox extends CheckBox {
    public VDialogCustomCheckBox(Context context) {
        super(context);
    }

    public void setTextColorResId(int colorResId) {
        setTextColor(getContext().getColorStateList(colorResId));
    }
}
