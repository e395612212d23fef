package com.vivo.connbase;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of this app's own screens that draw under the navigation bar: checkAndPaddingBotton hands
 * the bar's height to rootViewPaddingBottom whenever the window insets change, so a screen can
 * keep its last views clear of the bar.
 */
public class BaseFragmentActivity extends FragmentActivity {

    /** Called with the navigation bar's height (0 when there is none). */
    protected void rootViewPaddingBottom(int paddingBottom) {
    }

    protected void checkAndPaddingBotton() {
        View decor = getWindow().getDecorView();
        decor.setOnApplyWindowInsetsListener((v, insets) -> {
            rootViewPaddingBottom(insets.getSystemWindowInsetBottom());
            return v.onApplyWindowInsets(insets);
        });
        decor.requestApplyInsets();
    }
}
