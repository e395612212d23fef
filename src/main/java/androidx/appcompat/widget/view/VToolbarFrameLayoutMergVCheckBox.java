/*
 * A FrameLayout that shows one child at index 0, chosen by viewGroupUIMode: the subclass-built
 * child for mode 0, a lazily created VToolbarCheckBox for mode 1, or a lazily created VProgressBar
 * for mode 2. replaceChildView swaps the current first child for the view of the current mode. It
 * then reapplies the stored click listener, this view's enabled state, the click animation and the
 * focus and accessibility flags, so these settings carry over to every swapped-in view. Subclasses
 * supply the child and its layout params through createChildView and createChildLayoutParams. The
 * constructor calls these through init, so they run before the subclass constructor body does. The
 * check-state listener and custom checkbox colors are kept in fields so they can reach a checkbox
 * built later.
 */
package androidx.appcompat.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarCheckBox;
import com.torviria.widget.toolbar.VToolbarUtils;
import com.torviria.widget.toolbar.annotation.VCheckboxSelectType;

/**
 * VToolbar包含子View的组合
 */
public abstract class VToolbarFrameLayoutMergVCheckBox<ChildView extends View>
        extends FrameLayout implements VThemeIconUtils.ISystemColorRom14 {


    private static final String TAG = "VToolbarFrameLayoutMergVCheckBox";

    /**
     * 0:childView
     * 1:checkBoxView
     * 2:progressbarView
     */
    protected int viewGroupUIMode = 0;
    protected Context context;//上下文
    protected final VToolbar toolbar;//VToolbar

    //判断日夜间
    private int nightMode;

    //子View
    protected View progressBarView;
    protected View checkBoxView;//checkboxview，父类已实现功能
    protected ChildView childView;//childview由子类实现，通过createChildView创建


    /**
     * Kept so that replaceChildView can attach it to whichever view is swapped in.
     * setOnClickListener also attaches it to the views that already exist.
     */
    private View.OnClickListener onClickListener;

    //CheckBox状态变化回调，仅在viewGroupUIMode为1时转发
    private VToolbarCheckBox.OnCheckTypeChangedListener checkTypeChangedListener;
    //记录自定义CheckBox颜色，用于viewGroupUIMode切换为CheckBox时重新设置
    private int customCheckBackgroundColor = 0;
    /**
     * A value of 0 means "not set": replaceChildView only reapplies nonzero values, so a color
     * stored as 0 is never pushed to a newly built checkbox.
     */
    private int customCheckFrameColor = 0;

    @SuppressLint("RestrictedApi")
    public VToolbarFrameLayoutMergVCheckBox(@NonNull Context context, @NonNull VToolbar toolbar, int defStyleAttr, int defStyleRes) {
        // The AttributeSet is null, so only defStyleAttr and defStyleRes supply styling.
        super(context, null, defStyleAttr, defStyleRes);
        this.context = context;
        this.toolbar = toolbar;
        // Keeps only the night bits of uiMode as the baseline that onConfigurationChanged compares
        // against to detect a day/night switch.
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // init ends in replaceChildView with mode 0, which calls the abstract createChildView
        // while the subclass constructor has not yet run, so subclass fields still hold their
        // defaults there.
        init();

        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.1.7");
    }

    /**
     * 替换ChildView
     */
    private void replaceChildView() {

        //子View del old
        View oldChildView = getChildAt(0);

        //替换View
        View newChildView = null;
        if (viewGroupUIMode == 1) {
            // The instanceof test also covers null, so the checkbox is built once, on the first
            // switch to mode 1, and reused on later switches.
            if (!(checkBoxView instanceof VToolbarCheckBox)) {

                //提前加载选择框背景颜色，加快后续显示
                VToolbarCheckBox.preLoadCheckFrameColor(toolbar);

                checkBoxView = new VToolbarCheckBox(getContext(), toolbar);
                checkBoxView.setId(R.id.torviria_vtoolbar_viewgroup_vcheckbox_rom14_0);
                ((VToolbarCheckBox) checkBoxView).setCheckTypeChangedListener(new VToolbarCheckBox.OnCheckTypeChangedListener() {
                    @Override
                    public void onStatusChanged(CompoundButton checkBox, int status) {
                        // Events are dropped unless the mode is still 1, so a checkbox that is
                        // swapped out does not report to checkTypeChangedListener.
                        if (null != checkTypeChangedListener && null != checkBoxView) {
                            if (viewGroupUIMode != 1) {
                                return;
                            }
                            checkTypeChangedListener.onStatusChanged(checkBox, status);
                        }
                    }
                });
            }

            newChildView = checkBoxView;
            VToolbarCheckBox bar = (VToolbarCheckBox) newChildView;
            bar.setGravity(Gravity.CENTER);
            bar.requestLayoutInternal();
            // Custom colors recorded earlier through the setters are pushed again here, because
            // the checkbox may have been swapped back in since they were set.
            if (customCheckFrameColor != 0) {
                bar.setCustomCheckFrameColor(customCheckFrameColor);
            }
            if (customCheckBackgroundColor != 0) {
                bar.setCustomCheckBackgroundColor(customCheckBackgroundColor);
            }

        } else if (viewGroupUIMode == 2) {
            // Built once and reused, like the checkbox.
            if (!(progressBarView instanceof VProgressBar)) {
                progressBarView = new VProgressBar(getContext());
                progressBarView.setId(R.id.torviria_vtoolbar_viewgroup_vprogressbar_rom14_0);
            }
            newChildView = progressBarView;
        } else {
            // The first call comes from the constructor, where the mode is 0, so the child
            // normally exists from construction on and is reused afterwards.
            boolean need = childView == null;
            if (need) {
                childView = createChildView();
            }
            newChildView = childView;
        }

        // The layout params come from the subclass for every mode, so the checkbox and progress
        // bar are sized the same way as the child.
        VToolbarUtils.replaceChild(this, oldChildView, newChildView, createChildLayoutParams(newChildView));

        //设置OnClickListener
        VViewUtils.setOnClickListener(newChildView, onClickListener);
        // Copies this container's enabled state, so a view swapped in while the container is
        // disabled also starts disabled.
        VViewUtils.setEnabled(newChildView, isEnabled());
        VViewUtils.setClickAnimByTouchListener(newChildView);

        //设置Focusable
        VViewUtils.setFocusable(newChildView, false);

        // Accessibility is handled per child: descendants of the container are excluded, and then
        // the active child is marked important.
        VViewUtils.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_EXCLUDE_DESCENDANTS);
        VViewUtils.setImportantForAccessibility(newChildView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressLint("RestrictedApi")
    private void init() {
        VReflectionUtils.setNightMode(this, 0);
        setFocusable(true);
        setLayoutParams(new VToolbarInternal.d(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        //点击操作缩放
        VViewUtils.setClickAnimByTouchListener(this);

        // Builds the initial mode-0 child.
        replaceChildView();
    }

    private VProgressBar getVProgressBar() {
        if (!(progressBarView instanceof VProgressBar)) {
            return null;
        }
        return (VProgressBar) progressBarView;
    }

    // 此处为抽象方法选项
    ////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 返回ChildView LayoutParams
     */
    public abstract FrameLayout.LayoutParams createChildLayoutParams(View childView);

    /**
     * 返回ChildView
     */
    public abstract ChildView createChildView();

    // 此处为额外方法
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置CheckBox的选择类型
     *
     * @param selectType 参考 {@link VCheckboxSelectType}
     */
    public void setCheckBoxSelectType(@VCheckboxSelectType int selectType, final VToolbarCheckBox.OnCheckTypeChangedListener listener) {
        // This does nothing until a checkbox exists, which means until mode 1 has been set at
        // least once.
        if (getVCheckBox() == null) {
            return;
        }
        getVCheckBox().setVCheckBoxSelectType(selectType, listener);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 获取子View
     *
     * @return 返回 childView
     */
    public ChildView getChildView() {
        return childView;
    }

    public CharSequence getChildViewContentDescription() {
        return childView.getContentDescription();
    }


    public VToolbarCheckBox getVCheckBox() {
        if (!(checkBoxView instanceof VToolbarCheckBox)) {
            return null;
        }
        return (VToolbarCheckBox) checkBoxView;
    }

    public int getVCheckBoxSelectType() {
        if (getVCheckBox() == null) {
            // -1 means no checkbox has been created yet.
            return -1;
        }
        return getVCheckBox().getVCheckBoxSelectType();
    }


    /**
     * 获取ViewGroup的UI当前显示模式
     */
    public int getViewGroupUIMode() {
        return viewGroupUIMode;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only a change of the night bits triggers a refresh. Other configuration changes are
        // passed to super and nothing more.
        if (nightMode != newNightMode) {
            nightMode = newNightMode;
            // Colors are refreshed only when the toolbar is set to follow configuration changes.
            if (toolbar.isNightModeFollowwConfigurationChange()) {
                VToolbarUtils.refreshSystemColor(context, toolbar, this);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (toolbar != null) {
            // Colors are refreshed on every visibility change of this view or of an ancestor.
            VToolbarUtils.refreshSystemColor(context, toolbar, this);
        }
    }

    /**
     * @param resId 内容描述
     */
    public void setChildViewContentDes(CharSequence resId) {
        VViewUtils.setContentDescription(childView, resId);
    }


    @Override
    public void setContentDescription(CharSequence contentDescription) {
        // The description is set on the child instead of this container, and super is not called,
        // so the container keeps its own description unchanged.
        VViewUtils.setContentDescription(childView, contentDescription);
    }

    /**
     * 供外部设置VToolbarCheckBox背景颜色，颜色变化
     *
     * @param colorResId 颜色
     */
    public void setCustomCheckBackgroundColor(int colorResId) {
        if (!(checkBoxView instanceof VToolbarCheckBox)) {
            return;
        }
        VToolbarCheckBox bar = (VToolbarCheckBox) checkBoxView;
        // The color is recorded only when a checkbox already exists. A call made before the first
        // switch to mode 1 is dropped entirely and not replayed.
        customCheckBackgroundColor = colorResId;
        bar.setCustomCheckBackgroundColor(colorResId);
    }

    /**
     * 供外部设置VToolbarCheckBox边框颜色，颜色变化
     *
     * @param colorResId 颜色
     */
    public void setCustomCheckFrameColor(int colorResId) {
        if (!(checkBoxView instanceof VToolbarCheckBox)) {
            return;
        }
        VToolbarCheckBox bar = (VToolbarCheckBox) checkBoxView;
        customCheckFrameColor = colorResId;
        bar.setCustomCheckFrameColor(colorResId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both views get the flag even when they are not shown. The progress bar is not updated
        // here, but replaceChildView sets its enabled state when it is swapped in.
        VViewUtils.setEnabled(checkBoxView, enabled);
        VViewUtils.setEnabled(childView, enabled);
    }


    /**
     * ChildView以及CheckBoxView OnClickListener
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes on the container and on both the checkbox and the child, and is kept
        // so that views built later also receive it.
        super.setOnClickListener(listener);
        onClickListener = listener;
        VViewUtils.setOnClickListener(checkBoxView, onClickListener);
        VViewUtils.setOnClickListener(childView, onClickListener);
    }

    /**
     * 系统颜色，应用场景: 一般为系统颜色变化通知 View
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] color) {
    }

    /**
     * 系统颜色，应用场景: 一般为系统颜色变化通知 View
     */
    @Override
    public void setSystemColorNightModeRom14(int[] color) {
    }

    /**
     * 系统颜色，应用场景: 一般为系统颜色变化通知 View
     *
     * @param RGB 系统颜色色值
     */
    @Override
    public void setSystemColorRom13AndLess(float RGB) {
    }

    /**
     * These color callbacks do nothing here, and subclasses override them to recolor their
     * content.
     */
    @Override
    public void setViewDefaultColor() {
    }

    @Override
    public void setMyDynamicColor() {
    }

    @Override
    public void setMyDynamicColorNightMode() {
    }


    /**
     * CheckBox Change
     */
    public void setVCheckTypeChangedListener(VToolbarCheckBox.OnCheckTypeChangedListener listener) {
        // The listener is stored only. It is called through the forwarding listener set in
        // replaceChildView, and only while the mode is 1.
        checkTypeChangedListener = listener;
    }

    /**
     * 设置ViewGroup的UI显示模式, 0为ChildView, 1为CheckView, 2为ProgressBarView
     *
     * @param uiMode viewGroupUIMode 0:childView, 1:checkBoxView, 2:progressbarView
     */
    public void setViewGroupUIMode(int uiMode) {
        // Setting the same mode again returns without rebuilding anything or resetting the
        // checkbox.
        if (viewGroupUIMode == uiMode) {
            return;
        }
        // The mode must be stored first, because replaceChildView decides which view to show from
        // this field.
        viewGroupUIMode = uiMode;
        //恢复CheckBox时不需要动画延迟
        setCheckBoxSelectType(30, new VToolbarCheckBox.OnCheckTypeChangedListener() {
            @Override
            public long getCheckBoxAnimDelay() {
                return 0;
            }
        });
        replaceChildView();
    }
}
