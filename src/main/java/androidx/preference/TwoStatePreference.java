/*
 * Implements an on/off preference that binds to a list-row view with a loading-capable switch. The
 * row shows a checked-specific or unchecked-specific summary and announces its state to
 * accessibility services. The checked state lives in P1, with f2 as a working copy that the
 * switch's click callback updates. C2, Q2, R2 and P2 write state and refresh the row in different
 * ways. A2 routes switch-driven changes through the change listener (a0) and reverts the switch
 * when the listener rejects. A wait mechanism lets the switch hold in a loading state until f3
 * ends it; the wait type and wait listener are stored as tags on the X1 view and read back through
 * K2 and p().
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.switches.MoveBoolButtonUtil;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.vivo.handoff.core.accessibility.AccessibilityNodeInfoCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class TwoStatePreference extends TwoStateCompat {

    private static final String h2 = "vandroidxpreference_6.0.0.2_VTwoStatePreference";
    /**
     * Wait types interpreted by d(): i2 waits only while the passed state is true, j2 only while
     * it is false, k2 always waits, and any other value (such as -1) never waits.
     */
    public static final int i2 = 0;
    public static final int j2 = 1;
    public static final int k2 = 2;
    /**
     * Main-thread handler that debounces rapid toggles: each l2 message replays the latest f2
     * through A2 against the bound switch.
     */
    protected final Handler g2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == l2) {
                // 刷新选中状态
                A2(N1, f2);
            }
        }
    };
    protected static final int l2 = 1024;
    /**
     * Working copy of the checked state. The switch's perform-click callback writes it before P1
     * changes, so it can lead P1 while a toggle is pending.
     */
    protected boolean f2;
    private CharSequence Z1;
    private CharSequence a2;
    /**
     * Set once any setter has stored a state, so the first C2, P2 or Q2 call applies even when the
     * value equals the default in P1.
     */
    private boolean b2;
    /**
     * When true, the checked state rather than the unchecked one feeds t2().
     */
    private boolean c2;
    private VMoveBoolButton.OnWaitListener d2;
    /**
     * Last not-wait value chosen by d(); f1 reads it to decide whether a click updates P1
     * immediately.
     */
    private boolean e2;

    /**
     * Construct a new TwoStatePreference with the given style options.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // X1 is a detached view whose tags hold the wait type and the wait listener (see c3, K2,
        // X2, p()).
        X1 = new View(context);
    }

    /**
     * Construct a new TwoStatePreference with the given style options.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Construct a new TwoStatePreference with default style options.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construct a new TwoStatePreference with default style options.
     */
    public TwoStatePreference(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Forwards this preference to the manager's tree-click listener. Nothing happens if either the
     * manager or the listener is absent.
     */
    private void D2() {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, "callPreferenceTreeClick ");
        }
        final PreferenceManager preferenceManager = getPreferenceManager();
        if (preferenceManager != null) {
            final PreferenceManager.OnPreferenceTreeClickListener onPreferenceTreeClickListener = preferenceManager
                    .getOnPreferenceTreeClickListener();
            if (onPreferenceTreeClickListener != null) {
                onPreferenceTreeClickListener.onPreferenceTreeClick(this);
            }
        }
    }

    /**
     * Handles a state change coming from the switch. It first announces Q1 or R1. Without S1 it
     * goes through O2, which asks the listener and flips the switch back on rejection. With S1 it
     * asks a0 itself: on acceptance R2 stores the new state, and on rejection R2(!isChecked)
     * restores the opposite state. In both cases d() recomputes waiting for the stored value.
     */
    @Override
    protected void A2(View view, boolean isChecked) {
        VLogUtils.d(h2, "onPerformCheckedChanged isChecked=" + isChecked);
        if (isChecked) {
            view.announceForAccessibility(Q1);
        } else {
            view.announceForAccessibility(R1);
        }
        if (!S1) {
            O2(isChecked);
            d(isChecked);
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(h2, "onCheckedChanged callChangeListener");
            }
            if (a0(isChecked)) {
                R2(isChecked);
                d(isChecked);
            } else {
                R2(!isChecked);
            }
        }
    }

    @Override
    public void C2(boolean checked) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, K0() + " setChecked checked=" + checked + ",mChecked=" + P1);
        }
        // Nothing is done when the state is unchanged and has been set before. On the first call
        // the state is stored even when unchanged, but the row is not refreshed.
        boolean changed = (P1 != checked);
        if (changed || !b2) {
            P1 = checked;
            f2 = checked;
            b2 = true;
            t1(checked);
            // When accessibility services are off or no switch is bound, the row refreshes through
            // X0/W0. Otherwise the bound switch animates to the new state and d() resets its
            // waiting.
            if ((changed && !MoveBoolButtonUtil.readAccessibilityServicesStatus(R0))
                    || (changed && N1 == null)) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(h2, "setChecked notifyChanged");
                }
                X0(t2());
                W0();
            } else if (changed && MoveBoolButtonUtil.readAccessibilityServicesStatus(R0) && N1 != null) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(h2, "setChecked VLoadingMoveBoolButton Anim");
                }
                N1.setChecked(checked);
                d(checked);
            } else if (changed) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(h2, "setChecked");
                }
                X0(t2());
                W0();
            }
        }
    }

    /**
     * 结束A11y的额外wait动画
     */
    public void E2() {
        // Ends the switch's loading only if it is currently loading. An exception from the switch
        // is logged, not thrown.
        if (N1 != null && N1.isLoading()) {
            try {
                N1.endLoading();
            } catch (Exception e) {
                VLogUtils.e(h2, "endLoading error:" + e);
            }
        }
    }

    /**
     * @return Whether the checked state, rather than the unchecked one, disables dependents.
     */
    public boolean F2() {
        return c2;
    }

    @Override
    public void G1(boolean visible) {
        // g_3 is what L2 passes to setBadgeVisible, so the row is rebound only when the value
        // actually changes.
        if (this.g_3 != visible) {
            this.g_3 = visible;
            W0();
        }
    }

    /**
     * Returns the user-facing description of the switch when not checked.
     *
     * @return The user-facing description of the switch when not checked.
     * @see #Z2(CharSequence)
     * @see #Y2(int)
     */
    @Nullable
    public CharSequence G2() {
        return a2;
    }

    /**
     * 获取选中时的摘要文本
     *
     * @return
     */
    @Nullable
    public CharSequence H2() {
        return Z1;
    }

    /**
     * 获取内部的开关控件
     *
     * @return
     */
    public VMoveBoolButton I2() {
        return U1;
    }

    /**
     * 获取带加载动画的开关控件
     *
     * @return
     */
    public VLoadingMoveBoolButton J2() {
        return N1;
    }

    public int K2() {
        // A wait type stored as a tag on X1 takes priority and is cached into O1. Without such a
        // tag, the last O1 value is returned unchanged.
        Object object = VViewUtils.getTag(X1, R.id.torviria_switch_waittype_rom14);
        if (object instanceof Integer) {
            O1 = (int) object;
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(h2, K0() + " getWaitType mWaitType=" + O1);
            }
        }
        return O1;
    }

    protected void L2(View holder) {
        // Binds the row: icon, title, badge and background first, then the switch. For a custom
        // widget (j() true) it stops before touching the switch.
        B2();
        m = (VListContent) holder;
        m.setOnClickListener(I1);
        if (A != -1) {
            m.setIconSize(A);
        }
        m.setIcon(s ? p0() : null);
        // When icons are enabled but none is set and a size is fixed, the icon slot stays reserved
        // (INVISIBLE) if Q0() is true; otherwise it collapses (GONE).
        if (s && p0() == null && A != -1) {
            m.getIconView().setVisibility(Q0() ? View.INVISIBLE : View.GONE);
        }
        m.setTitle(K0());
        if (!j()) {
            // 开关类型
            m.setWidgetType(3);
        }
        m.setBadgeVisible(g_3);
        if (S1) {
            W1(m, true);
            // The unrounded background drawable is applied only in S1 mode, when e_3 is set and
            // i() reports -1.
            if (e_3 && i() == -1) {
                m.setBackground(VResUtils.getDrawable(R0, VGlobalThemeUtils.getGlobalIdentifier(R0,
                        com.torviria.widget.vclickdrawable.R.color.torviria_vclickdrawable_background_rom13_5, true,
                        "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
        O1(holder, P0());
        VLogUtils.d(h2, "initSwitchButtonRom14");
        if (j()) {
            VLogUtils.d(h2, "SwitchButton Custom");
            return;
        }
        VLoadingMoveBoolButton switchButton = (VLoadingMoveBoolButton) m.getSwitchView();
        // Both listeners are first replaced with no-ops, so a listener left from an earlier bind
        // of this switch view cannot react to the direct state sync below. The real listener is
        // attached only after that sync.
        switchButton.setComptCheckedChangedListener(new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
            }
        });
        switchButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(VMoveBoolButton button, boolean isChecked) {
            }
        });
        N1 = switchButton;
        // When z is set, the whole row reports itself to accessibility as a checkable Switch, and
        // the switch itself is taken out of focus and accessibility traversal.
        if (z) {
            // 由整行向无障碍服务报告开关状态，开关本身不再单独获取焦点
            m.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        info.setStateDescription(z2() ? Q1 : R1);
                    }
                    if (T1 == null) {
                        T1 = new StringBuilder();
                    }
                    // T1 is reused across calls: title, then "." and c_3 if non-empty. For
                    // example, "Wi-Fi" with c_3 "Connected" gives "Wi-Fi.Connected". It is cleared
                    // after use.
                    T1.append(K0());

                    if (!TextUtils.isEmpty(c_3)) {
                        T1.append(".");
                        T1.append(c_3);
                    }
                    info.setContentDescription(T1.toString());
                    info.setClassName(Switch.class.getName());
                    info.setCheckable(true);
                    T1.setLength(0);
                }
            });
            N1.setFocusable(false);
            N1.setFocusableInTouchMode(false);
            N1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        U1 = switchButton.getMoveBoolButton();
        N1.enableFollowSystemColor(VThemeIconUtils.getFollowSystemColor());
        // With a wait listener the switch reports checks back and waits, and d() then picks the
        // wait behaviour for the current state. Without one it never waits.
        if (p() != null && N1 != null) {
            N1.setCheckedCallBack(true);
            N1.setNotWait(false);
            N1.setOnWaitListener((VMoveBoolButton.OnWaitListener) p());
            V1 = false;
            d(z2());
        } else if (N1 != null) {
            N1.setCheckedCallBack(false);
            N1.setNotWait(true);
            N1.setOnWaitListener(null);
            V1 = false;
        }
        if (VReflectionUtils.isOverSeas()) {
            N1.setTouchIntercept(false);
        }
        N1.setCallbackType(1);
        VLogUtils.d(h2, K0() + ":initSwitchButtonRom14 isChecked()=" + z2()
                + ",mVLoadingMoveBoolButton.isChecked()=" + N1.isChecked() + ",mTempChecked=" + f2);
        // The switch may still show the state from a previous binding. If it disagrees with f2, it
        // is set to z2() without animation.
        if (f2 != N1.isChecked()) {
            N1.setCheckedDirectly(z2());
        }
        switchButton.setColorFromSystem();
        switchButton.setComptCheckedChangedListener(new VLoadingMoveBoolButton.ComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                // While v0 is set, direct check callbacks are ignored; the debounced handler
                // message applies the change instead.
                if (v0) {
                    return;
                }
                VLogUtils.d(h2, "onCheckedChanged isChecked=" + isChecked
                        + ",isChecked()=" + z2() + ",mTempItemClick=" + S1);
                A2(buttonView, isChecked);
            }

            @Override
            public void onPerformClickCheckedChanged(boolean isChecked) {
                VLogUtils.d(h2, K0() + " onPerformClickCheckedChanged isChecked=" + isChecked
                        + ",mFrequentRefresh=" + v0);
                f2 = isChecked;
                // Debounce: each click cancels the pending message and schedules a new one 250 ms
                // later. Clicks at 0 ms and 100 ms therefore produce a single A2 at 350 ms using
                // the final f2.
                if (v0) {
                    g2.removeCallbacksAndMessages(null);
                    g2.sendEmptyMessageDelayed(l2, 250);
                }
            }
        });
    }

    public boolean M2() {
        // Reports false when no switch is bound or the switch throws.
        if (N1 != null) {
            try {
                return N1.isLoading();
            } catch (Exception e) {
                VLogUtils.e(h2, "isLoading error:" + e);
                return false;
            }
        }
        return false;
    }

    public void N2(boolean value) {
        W1 = value;
    }

    /**
     * 主控选中和切换按钮选中状态，使用时会回调 onChangeListener
     *
     * @param checked
     */
    public void O2(boolean checked) {
        // When the listener rejects, N1 is called directly to flip the switch back when a switch
        // is bound.
        if (a0(checked)) {
            // On acceptance, C2 stores and shows the state. r1() runs whether or not the listener
            // accepted.
            C2(checked);
        } else if (N1 != null) {
            N1.setCheckedDirectly(!checked);
        }
        super.r1();
    }

    /**
     * 刷新切换状态
     *
     * @param checked
     */
    public void P2(boolean checked) {
        VLogUtils.d(h2, "refreshChecked checked=" + checked + ",mChecked=" + P1);
        // Stores the state like C2 but never refreshes the row or animates the switch.
        boolean changed = (P1 != checked);
        if (changed || !b2) {
            P1 = checked;
            f2 = checked;
            b2 = true;
            t1(checked);
        }
    }

    /**
     * <p>
     * 如果想在动画过程中改变summary - 即changed && animate的情况<br />
     * 那么使用此接口替换{@link #C2(boolean)}即可
     * </p>
     */
    public void Q2(boolean checked, boolean animate) {
        VLogUtils.d(h2, "setChecked checked=" + checked + ",mChecked=" + P1);
        // Unlike C2, an unchanged state can still animate here on the first call, since the
        // animate branch does not test changed.
        boolean changed = (P1 != checked);
        if (changed || !b2) {
            P1 = checked;
            f2 = checked;
            b2 = true;
            t1(checked);

            // Without animation, the row is refreshed only when not in S1 mode and with
            // accessibility services off; otherwise only the state is stored. With animation, a
            // bound switch animates and d() resets waiting, and without a switch the row is
            // refreshed; X0 runs in both cases.
            if (changed && !S1 && !MoveBoolButtonUtil.readAccessibilityServicesStatus(R0) && !animate) {
                VLogUtils.d(h2, "setChecked notifyChanged");
                X0(t2());
                W0();
            } else if (animate) {
                if (N1 != null) {
                    VLogUtils.d(h2, "setChecked Anim");
                    N1.setChecked(checked);
                    d(checked);
                } else {
                    VLogUtils.d(h2, "setChecked Anim notify");
                    W0();
                }
                X0(t2());
            }
        }
    }

    protected void R2(boolean checked) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, "setCheckedAlways checked=" + checked + ",mChecked=" + P1);
        }
        // Stores the state even when unchanged, so a rejected change in A2 can force the shown
        // value back.
        boolean changed = (P1 != checked);
        P1 = checked;
        f2 = checked;
        b2 = true;
        t1(checked);
        // Only the combination of S1, accessibility on and a bound switch animates. For example,
        // S1 on with accessibility off takes the inner else branch, and the row is refreshed
        // through X0/W0.
        if ((S1 || MoveBoolButtonUtil.readAccessibilityServicesStatus(R0))
                && (!changed || N1 != null)) {
            if (S1 && MoveBoolButtonUtil.readAccessibilityServicesStatus(R0) && N1 != null) {
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d(h2, "setCheckedAlways VLoadingMoveBoolButton Anim");
                }
                X0(t2());
                N1.setChecked(checked);
                d(checked);
            } else {
                X0(t2());
                W0();
            }
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(h2, "setCheckedAlways notifyChanged");
            }
            X0(t2());
            W0();
        }
    }

    /**
     * Sets whether the checked state, rather than the unchecked one, disables dependents.
     */
    public void S2(boolean invertChecked) {
        // Takes effect on the next t2() call, which runs when one of the setters stores a state.
        this.c2 = invertChecked;
    }

    public void T2(boolean enabled) {
        V1 = enabled;
    }

    /**
     * 设置加载动画的样式
     *
     * @param loadType
     */
    public boolean U2(int loadType) {
        // Returns false when no switch is bound; otherwise returns the switch's own result.
        if (N1 != null) {
            return N1.setLoadingType(loadType);
        }
        return false;
    }

    /**
     * 设置加载动画的样式及参数
     *
     * @param loadType
     * @param maxTime
     */
    public boolean V2(int loadType, int maxTime) {
        // Same as U2 but also passes maxTime to the switch.
        if (N1 != null) {
            return N1.setLoadingType(loadType, maxTime);
        }
        return false;
    }

    /**
     * 设置等待情况
     *
     * @param isNotWait 传给开关控件的 setNotWait
     * @param index     等待类型
     */
    public void W2(boolean isNotWait, int index) {
        // The type is stored through c3 even when no switch is bound, so a later d() still applies
        // it.
        if (N1 != null) {
            N1.setNotWait(isNotWait);
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, K0() + " setNotWait status=" + index);
        }
        c3(index);
    }

    /**
     * Sets a {@link VMoveBoolButton.OnWaitListener} for the switch.
     *
     * @param onWaitListener The listener to be invoked
     */
    public void X2(VMoveBoolButton.OnWaitListener onWaitListener) {
        // The listener is kept in three places: d2, D, and as a tag on X1. The tag is what p()
        // reads first. A bound switch is reconfigured at once, the same way L2 does when binding.
        this.d2 = onWaitListener;
        D = this.d2;
        VViewUtils.setTag(X1, R.id.torviria_switch_waitlistener_rom14, onWaitListener);
        if (this.d2 != null && N1 != null) {
            N1.setCheckedCallBack(true);
            N1.setNotWait(false);
            N1.setOnWaitListener(this.d2);
            d(z2());
        } else if (N1 != null) {
            N1.setCheckedCallBack(false);
            N1.setNotWait(true);
            N1.setOnWaitListener(null);
        }
    }

    /**
     * Sets the user-facing description of the switch when it is not checked.
     *
     * @param resId The resource id of the description to use
     * @see #Z2(CharSequence)
     */
    public void Y2(int resId) {
        // Resolves the string through j0() and stores it with Z2.
        Z2(j0().getString(resId));
    }

    @Override
    protected void Z0() {
        // The 500 ms delay posts B2 on the row view. Nothing is scheduled when no row is bound.
        super.Z0();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, K0() + " ContentObserver onChange ");
        }
        if (m != null) {
            m.postDelayed(new Runnable() {
                @Override
                public void run() {
                    B2();
                }
            }, 500);
        }
    }

    /**
     * Sets the user-facing description of the switch when it is not checked.
     *
     * @param summaryOff The description
     */
    public void Z2(@Nullable CharSequence summaryOff) {
        a2 = summaryOff;
        // The off summary is shown only while unchecked (see g3), so the row is refreshed only in
        // that state.
        if (!z2()) {
            W0();
        }
    }

    /**
     * Sets the user-facing description of the switch when it is checked.
     *
     * @param resId The resource id of the description to use
     * @see #b3(CharSequence)
     */
    public void a3(int resId) {
        b3(j0().getString(resId));
    }

    public void b3(@Nullable CharSequence summaryOn) {
        // The on summary is shown only while checked, so the row is refreshed only then.
        Z1 = summaryOn;
        if (z2()) {
            W0();
        }
    }

    public void c3(int type) {
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, K0() + " setWaitType type=" + type + ",mListContent=" + m);
        }
        // The type is stored both in O1 and as an X1 tag, so K2 returns it in either case.
        O1 = type;
        VViewUtils.setTag(X1, R.id.torviria_switch_waittype_rom14, type);
    }

    /**
     * 根据等待类型重置开关的等待状态
     *
     * @param check check box state.
     */
    @Override
    public void d(boolean check) {
        // First configures the switch from p(), as L2 does. Then the wait type overrides the
        // not-wait flag. Example: with type i2 and check=true, notWait becomes false, so the
        // switch waits; with type j2 and check=true, notWait becomes true, so it does not wait.
        if (p() != null && N1 != null) {
            N1.setCheckedCallBack(true);
            N1.setNotWait(false);
            N1.setOnWaitListener((VMoveBoolButton.OnWaitListener) p());
        } else if (N1 != null) {
            N1.setCheckedCallBack(false);
            N1.setNotWait(true);
            N1.setOnWaitListener(null);
        }
        VLogUtils.d(h2, "resetNotWaitChange isChecked=" + check + ",mWaitType=" + O1 + ",mVLoadingMoveBoolButton=" + N1);
        int waitType = K2();
        switch (waitType) {
            case i2:
                if (N1 != null) {
                    e2 = !check;
                    N1.setNotWait(!check);
                }
                break;
            case j2:
                if (N1 != null) {
                    e2 = check;
                    N1.setNotWait(check);
                }
                break;
            case k2:
                e2 = false;
                N1.setNotWait(false);
                break;
            default:
                if (N1 != null) {
                    e2 = true;
                    N1.setNotWait(true);
                }
                break;
        }
    }

    /**
     * 开始A11y的额外wait动画
     */
    public void d3() {
        // Starts loading only when a switch is bound and not already loading; exceptions are
        // logged.
        if (N1 != null && !N1.isLoading()) {
            try {
                N1.startLoading();
            } catch (Exception e) {
                VLogUtils.e(h2, "startLoading error:" + e);
            }
        }
    }

    public void e3(boolean isChecked) {
        // The -1 type argument is passed to f3 unchanged.
        f3(isChecked, -1);
    }

    @Override
    protected void f1() {
        // The click toggles only in S1 mode or when VReflectionUtils.isOverSeas() is true. In the
        // overseas case, a click during loading is ignored.
        super.f1();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(h2, K0() + ",onClick mTempItemClick=" + S1 + ",mVLoadingMoveBoolButton=" + N1 + ",mIsNotWait=" + e2);
        }
        if (!S1 && !VReflectionUtils.isOverSeas()) {
            return;
        }
        if (N1 != null && N1.isLoading() && VReflectionUtils.isOverSeas()) {
            VLogUtils.d(h2, "mVLoadingMoveBoolButton is loading");
            return;
        }
        boolean checked = !z2();
        // A bound switch is clicked programmatically, and its callbacks drive the change. P1 is
        // updated here only when no wait type is set or the current mode does not wait. Without a
        // switch, the listener is asked directly and C2 applies an accepted value.
        if (N1 != null && N1.getMoveBoolButton() != null) {
            N1.getMoveBoolButton().performClick();
            if (VReflectionUtils.isOverSeas() && o0) {
                N1.getMoveBoolButton().vibrate();
            }
            // 未设置等待类型或无需等待时直接同步选中状态
            if (O1 == -1 || e2) {
                P1 = checked;
                f2 = checked;
            }
        } else if (a0(checked)) {
            C2(checked);
        }
        // H1's android.R.id.switch_widget, when it is a Switch, is set to z2().
        if (H1 != null) {
            View childAt = H1.findViewById(android.R.id.switch_widget);
            if (childAt instanceof Switch) {
                VLogUtils.d(h2, "mGoogleItemView view sync");
                Switch switchButton = (Switch) childAt;
                // The platform switch in H1 shows the current checked state after this click.
                switchButton.setChecked(z2());
            }
        }
    }

    public void f3(boolean isChecked, int type) {
        // Ends waiting: stops loading, sets the switch to the final value, then restores the
        // not-wait flag. Type k2 keeps waiting enabled; any other type disables it. Q2 with
        // animate=true then stores the state and refreshes the summary.
        VLogUtils.d(h2, "stopWaiting isChecked=" + isChecked + ",mWaitType=" + K2());
        if (N1 != null && N1.isLoading()) {
            VLogUtils.d(h2, "stopWaiting endLoading");
            N1.endLoading();
        }
        if (N1 != null) {
            N1.setChecked(isChecked);
        }
        if (K2() == 2) {
            W2(false, K2());
        } else {
            W2(true, K2());
        }
        Q2(isChecked, true);
    }

    /**
     * Set the summary text and its visibility.
     *
     * @param holder
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected void g3(View holder) {
        if (holder instanceof TextView) {
            final TextView summaryView = (TextView) holder;
            boolean newVisibility = true;
            // Chooses the text in this order: the state-specific summary if non-empty, otherwise
            // I0(). The view is hidden only when all of them are empty, and visibility is written
            // only when it differs.
            if (P1 && !TextUtils.isEmpty(Z1)) {
                summaryView.setText(Z1);
                newVisibility = false;
            } else if (!P1 && !TextUtils.isEmpty(a2)) {
                summaryView.setText(a2);
                newVisibility = false;
            }
            if (newVisibility) {
                CharSequence summary = I0();
                if (!TextUtils.isEmpty(summary)) {
                    summaryView.setText(summary);
                    newVisibility = false;
                }
            }
            int visibility = newVisibility ? View.GONE : View.VISIBLE;
            if (visibility != summaryView.getVisibility()) {
                summaryView.setVisibility(visibility);
            }
        }
    }

    protected void h3(@NonNull PreferenceViewHolder holder) {
        // Looks up android.R.id.summary in the holder and passes it to g3, which does nothing
        // unless it is a TextView.
        g3(holder.findViewById(android.R.id.summary));
    }

    @Override
    @Nullable
    protected Object i1(@NonNull TypedArray a, int index) {
        // A missing attribute value defaults to unchecked.
        return a.getBoolean(index, false);
    }

    @Override
    public void j1(AccessibilityNodeInfoCompat info) {
        super.j1(info);
        // Applies only when z is set and either r0 is set or the ROM version is at least 12.0. It
        // builds the same title-and-c_3 text as the row delegate in L2 and passes it to the node
        // with the Switch class name and z2().
        if (z && (r0 || VRomVersionUtils.getCurrentRomVersion() >= 12.0f)) {
            info.I1(z2() ? Q1 : R1);
            if (T1 == null) {
                T1 = new StringBuilder();
            }
            T1.append(K0());

            if (!TextUtils.isEmpty(c_3)) {
                T1.append(".");
                T1.append(c_3);
            }
            info.Y0(T1.toString());
            info.U0(Switch.class.getName());
            info.S0(true);
            info.T0(z2());
            T1.setLength(0);
        }
    }

    @Override
    protected void l1() {
        super.l1();
        // Stops any running switch animation after the superclass handling.
        if (N1 != null) {
            N1.removeAnimation();
        }
    }

    @Override
    protected void m1(@Nullable Parcelable state) {
        // The exact class is compared, so a subclass of SavedState is handed to the superclass as
        // unknown state.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in n1()
            super.m1(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.m1(myState.getSuperState());
        // Restoring goes through C2, so the row is refreshed only if the restored value differs
        // from the current one.
        C2(myState.a);
    }

    @Override
    @Nullable
    protected Parcelable n1() {
        final Parcelable superState = super.n1();
        // When R0() is true, the checked state is not added to the saved state.
        if (R0()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.a = z2();
        return myState;
    }

    @Override
    protected void o1(Object defaultValue) {
        // A null default is treated as false before y0 resolves the initial value that C2 applies.
        C2(y0((Boolean) (defaultValue == null ? false : defaultValue)));
    }

    @Override
    public Object p() {
        // A listener tagged on X1 wins; d2 is the fallback. X2 writes both, so they agree unless
        // the tag is changed elsewhere.
        Object object = VViewUtils.getTag(X1, R.id.torviria_switch_waitlistener_rom14);
        if (object instanceof VMoveBoolButton.OnWaitListener) {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(h2, "getWaitListener waitListener=" + object);
            }
            return (VMoveBoolButton.OnWaitListener) object;
        } else {
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(h2, "getWaitListener mOnWaitListener=" + d2);
            }
            return d2;
        }
    }

    /**
     * Deal with whether to use the opposite attribute.
     *
     * @return
     */
    @Override
    public boolean t2() {
        // Example: with c2 false, an unchecked preference yields true regardless of super.t2(); a
        // checked one yields super.t2(). Setting c2 swaps which state forces true.
        return (c2 ? P1 : !P1) || super.t2();
    }

    @Override
    protected void z(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.z(context, attrs, defStyleAttr, defStyleRes);
        // Q1 and R1 hold the platform's on/off status strings that A2 announces and the
        // accessibility code reports. V1 starts true here; L2 sets it to false when it binds a
        // switch.
        Q1 = VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(R0,
                "accessibility_shortcut_menu_item_status_on", "string", "android"));
        R1 = VResUtils.getString(context, VGlobalThemeUtils.getGlobalIdentifier(R0,
                "accessibility_shortcut_menu_item_status_off", "string", "android"));
        if (!VReflectionUtils.isOverSeas()) {
            VLoadingMoveBoolButton.setCompatible(true);
        }
        V1 = true;
    }

    @Override
    public boolean z2() {
        return P1;
    }

    /**
     * Carries only the checked flag. It is written as 1 or 0, and any value other than 1 reads
     * back as false.
     */
    static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        boolean a;

        SavedState(Parcel source) {
            super(source);
            a = source.readInt() == 1;
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(a ? 1 : 0);
        }
    }
}
