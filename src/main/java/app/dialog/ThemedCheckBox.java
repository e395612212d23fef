/*
 * A CheckBox that, in each constructor, swaps in the current theme's check drawable and primary
 * text color after normal construction.
 */
package app.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import support.vivo.theme.ThemeUtil;

public class ThemedCheckBox extends CheckBox {


    public ThemedCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTheme(context);
    }
    

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme(context);
    }
    

    public ThemedCheckBox(Context context) {
        super(context);
        applyTheme(context);
    }
    
    private void applyTheme(Context context) {
         
        int btDrawableId = ThemeUtil.getTheme(context).getCheckDrawable();
        // A resource id of 0 keeps the drawable from the style or XML attributes.
        if (btDrawableId != 0 ) {
            setButtonDrawable(btDrawableId);
        }
        
        int textColorId = ThemeUtil.getTheme(context).getTextColorPrimary();
        // 0 keeps the inherited text color; otherwise the theme value is a color resource id
        // resolved here.
        if (textColorId != 0) {
            setTextColor(context.getResources().getColor(textColorId));
        }
    }

}
