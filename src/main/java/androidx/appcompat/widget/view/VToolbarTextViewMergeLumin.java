/*
 * A title text view that can carry a motion-text helper, which is created only if the toolbar
 * enables title motion text at construction time. The public methods forward text, effect and
 * state calls to that helper, and return false or null when there is no helper. onDraw draws the
 * helper before the normal text, and only while the toolbar still reports the feature as enabled.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.handoff.core.text.AbsWebView;

/**
 * toolbar titleView subtitleView
 *
 * @hide
 */
public class VToolbarTextViewMergeLumin extends VFontLimitedTextView {
    protected VToolbar toolbar;


    /**
     * This field is null when motion text was disabled at construction.
     */
    private Object motionText;

    @SuppressLint("RestrictedApi")
    public VToolbarTextViewMergeLumin(Context context, VToolbar toolbar) {
        super(context);


        this.toolbar = toolbar;

        // Checked only once, so enabling the feature later does not create a helper.
        if (toolbar.isEnableTitleMotionText()) {
            motionText = new AbsWebView(this);
        }
    }

    public void setMotionText(@NonNull CharSequence text, @NonNull Object blurRadius, @NonNull Object color) {
        if (motionText != null && (motionText instanceof AbsWebView)) {
            ((AbsWebView) motionText).setMotionText(text, blurRadius, color);
        }
    }

    public boolean applyMotionEffect(@NonNull Object isBlack, boolean isScrolling) {
        if (motionText != null && (motionText instanceof AbsWebView)) {
            return ((AbsWebView) motionText).applyMotionEffect(isBlack, isScrolling);
        }
        // Without a helper no effect is applied, which is reported as false.
        return false;
    }

    public void refreshMotionText(@NonNull CharSequence text, @NonNull Object blurRadius, @NonNull Object color) {
        if (motionText != null) {
            ((AbsWebView) motionText).refreshMotionText(text, blurRadius, color);
        }
    }

    public Object getMotionState(@NonNull Object cyUUID) {
        if (motionText != null && (motionText instanceof AbsWebView)) {
            return ((AbsWebView) motionText).getMotionState(cyUUID);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the helper before super.onDraw puts the normal text on top of it.
        if (toolbar.isEnableTitleMotionText()) {
            if (motionText != null && (motionText instanceof AbsWebView)) {
                ((AbsWebView) motionText).draw(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * 逐字效果生效的起始位置
     */
    public void setPerTextEffectValidStart(int perTextEffectValidStart) {
        if (motionText != null && (motionText instanceof AbsWebView)) {
            ((AbsWebView) motionText).setPerTextEffectValidStart(perTextEffectValidStart);
        }
    }

}
