/*
 * Provides a preference base that keeps VMoveBoolButton and VLoadingMoveBoolButton references and
 * holds off refreshes during a switch animation. B2 sets S1 when v is set or an accessibility
 * service is reported active. It passes that flag to W1 with m, and in the true case may swap m's
 * background for a theme drawable. t allows a notify only when W1 is true and, if V1 is false,
 * when the loading button's animation is not running. A2, e and C2 have empty bodies here.
 */
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.components.switches.MoveBoolButtonUtil;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.support.TwoStateItem;

public class TwoStateCompat extends Preference implements TwoStateItem {
    private static final String Y1 = "vandroidxpreference_6.0.0.2_VTwoStatePreference";
    protected boolean P1;
    protected View X1;
    protected StringBuilder T1;
    protected boolean S1;
    protected int O1 = -1;
    /**
     * Both flags start true, so t allows notifications until one is cleared.
     */
    protected boolean V1 = true;
    protected boolean W1 = true;
    protected CharSequence Q1;
    protected CharSequence R1;
    protected VMoveBoolButton U1;
    protected VLoadingMoveBoolButton N1;

    public TwoStateCompat(@NonNull Context context) {
        this(context, null);
    }

    public TwoStateCompat(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStateCompat(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoStateCompat(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    protected void A2(View widget,boolean checked){}

    public void B2() {
        // The accessibility status is queried here and again inside the debug log, so the logged
        // value comes from a second query.
        S1 = v
                || MoveBoolButtonUtil.readAccessibilityServicesStatus(R0);
        if (VLogUtils.sIsDebugOn) VLogUtils.d(Y1, K0() + ",refreshAccessState mTempItemClick=" + S1 + ",mIsItemClick=" + v + ",readAccessibilityServicesStatus=" + MoveBoolButtonUtil.readAccessibilityServicesStatus(R0));
        if (!S1 && m != null) {
            W1(m, false);
            return;
        }
        // The background is replaced only when e_3 is set and i() is -1; otherwise m keeps its
        // existing background.
        if (S1 && m != null) {
            W1(m, true);
            if (e_3 && i() == -1) {
                m.setBackground(VResUtils.getDrawable(R0,
                        VGlobalThemeUtils.getGlobalIdentifier(R0, com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5,true,"vigour_preference_unround_light","drawable","vivo")));
            }
        }
    }

    @Override
    protected boolean t() {
        VLogUtils.d(Y1, "isAllowNotify notifySuspend=" + W1);
        //开关动画进行中时不允许通知刷新
        if (!V1 && N1 != null && N1.getMoveBoolButton() != null && N1.getMoveBoolButton().isRunAnimation()) {
            VLogUtils.d(Y1, "don't allow notify");
            return false;
        }
        return W1;
    }

    @Override
    public void e(View view) {

    }

    public void C2(boolean checked) {

    }

    public boolean z2() {
        return P1;
    }

}
