/*
 * Lays out a dialog's buttons either as a horizontal row or as a vertical stack, choosing between
 * them from the measured width, the number of visible buttons, how far their labels wrap, and a
 * force-stacking flag. onMeasure drives everything. On the domestic-style path it measures
 * normally and then sets each VButton's minimum width from the window and screen widths. On the
 * other path it measures once with a relaxed width, decides whether to stack, calls
 * setStackedInner, measures again if needed and sets a minimum height. setStackedInner saves each
 * button's row parameters in unstackedParamsMap before zeroing them, and both unstacking and the
 * two-button row case read them back.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.button.VButton;

import java.util.HashMap;
import java.util.Map;

public class VDialogButtonPanel extends LinearLayout {

    private static final String TAG = "VDialogButtonPanel";
    /**
     * Distance in dp of the second stacked button that is added to the minimum height, so it peeks
     * below the first.
     */
    private static final int PEEK_BUTTON_DP = 16;

    private static final int STACK_VISIBLE_COUNT = 3;
    private static final int DOUBLE_VISIBLE_COUNT = 2;
    private static final int SINGLE_VISIBLE_COUNT = 1;

    /**
     * One-way flag: setForceStacking sets it and nothing clears it. While set, onMeasure never
     * unstacks and shouldStack is always true.
     */
    private boolean mForceStacking;
    private final WindowManager mWindowManager;
    //记录上一次的宽度
    private int mLastWidthSize = -1;
    /**
     * Off-screen TextView used only in onMeasure to count how many lines a button label would wrap
     * to at half the panel width.
     */
    private TextView measureTextView;
    //分屏时按钮是否全屏展示（是：分屏时，更多按钮逻辑和全屏一致；否：分屏时，更多按钮单独设置minwidth）
    private boolean mFullScreenStyle = true;

    private int mMinimumHeight = 0;
    /**
     * Zero means the styled attribute was absent, and refreshDividerDrawable then removes the
     * divider.
     */
    private int dividerHeightResId = 0;
    //分割线
    private GradientDrawable dividerDrawable = null;
    //分屏状态
    private boolean mIsSplitLayout = false;

    //屏幕与窗口尺寸
    private final Point screenSizePoint = new Point();
    /**
     * Filled by onMeasure on the domestic-style path and compared with the torviria_dialog_500dp
     * dimension; both points stay 0,0 if the display query throws before it first succeeds.
     */
    private final Point windowSizePoint = new Point();

    /**
     * Keyed by child index, this holds each button's row margins, weight, gravity, padding and
     * minimum width, saved before stacking zeroes them. Entries are never removed.
     */
    private final Map<Integer, SaveData> unstackedParamsMap;

    /**
     * Read once when the instance is created, not on each measure.
     */
    private final boolean isPad = VDeviceUtils.isPad();

    public VDialogButtonPanel(Context context) {
        this(context,null);
    }

    public VDialogButtonPanel(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VDialogButtonPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        mIsSplitLayout = VDialogUtils.isSplitLayout(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //分割线（默认）
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VDialog);
        dividerHeightResId = a.getResourceId(R.styleable.VDialog_dialogButtonPanelDivider, 0);
        a.recycle();
        dividerDrawable = new GradientDrawable();
        // With no resource id the drawable gets height 0 here, and refreshDividerDrawable below
        // then clears the divider.
        int dividerHeight = dividerHeightResId == 0 ? 0 : getResources().getDimensionPixelSize(dividerHeightResId);
        dividerDrawable.setSize(1, dividerHeight);

        measureTextView = new TextView(context);
        measureTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        unstackedParamsMap = new HashMap<>();

        refreshDividerDrawable();
    }

    /**
     * Returns the first index at or after startPoint whose child is VISIBLE, or -1 if there is
     * none; INVISIBLE and GONE children are both skipped. Example: children [GONE, VISIBLE,
     * VISIBLE] with startPoint 0 give 1, and with startPoint 2 give 2.
     */
    private int getNextVisibleChildIndex(int startPoint) {

        int i = startPoint;
        final int N = getChildCount();

        while (i < N) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return i;
            }
            i++;
        }

        return -1;
    }

    private boolean isSplitScreen(String config) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? config.contains("multi-window")
                : config.contains("split-screen-primary") || config.contains("split-screen-secondary");
    }

    /**
     * Orientation is the only record of the stacked state, so anything that calls setOrientation
     * changes what this returns.
     */
    private boolean isStacked() {
        return getOrientation() == LinearLayout.VERTICAL;
    }

    /**
     * Re-reads the dimension on each call, so a configuration change that resolves a different
     * divider height takes effect. A resolved height of 0 removes the divider instead of
     * installing an empty drawable.
     */
    private void refreshDividerDrawable() {
        if (dividerHeightResId == 0) {
            setDividerDrawable(null);
        } else {
            int dividerHeight = getResources().getDimensionPixelSize(dividerHeightResId);
            if (dividerHeight == 0) {
                setDividerDrawable(null);
            } else {
                dividerDrawable.setSize(1, dividerHeight);
                setDividerDrawable(dividerDrawable);
            }
        }
    }

    /**
     * Switches orientation, gravity, divider and per-button layout parameters between row and
     * stack. The width argument becomes each button's minimum width when stacking on the path
     * where VDialogUtils.isVos6 is false.
     */
    private void setStackedInner(boolean isStack, int width) {
        setOrientation(isStack ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setGravity(isStack ? Gravity.CENTER : Gravity.BOTTOM);
        if(isStack) {
            // Stacking uses its own divider height, separate from the row divider set by
            // refreshDividerDrawable.
            GradientDrawable g = new GradientDrawable();
            //分割线
            int buttonDividerHeight = VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_dialog_button_divider_height_fos);
            g.setSize(1, buttonDividerHeight);
            setDividerDrawable(g);

            //缓存水平排列时的参数后重置
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof VButton && child.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                    //先存，方便刷新清除
                    if(!unstackedParamsMap.containsKey(i)) {
                        SaveData saveData = new SaveData();
                        saveData.setMarginEnd(lp.getMarginEnd());
                        saveData.setMarginStart(lp.getMarginStart());
                        saveData.setWeight(lp.weight);
                        saveData.setGravity(lp.gravity);
                        saveData.setPaddingStart(child.getPaddingStart());
                        saveData.setPaddingEnd(child.getPaddingEnd());
                        saveData.setMinWidth(child.getMinimumWidth());
                        unstackedParamsMap.put(i, saveData);
                    }
                    lp.setMarginEnd(0);
                    lp.setMarginStart(0);
                    lp.weight = 0;
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    // When VDialogUtils.isVos6 is true, buttons get a fixed width dimension as
                    // their minimum and wrap their content instead of taking the panel width.
                    if (!VDialogUtils.isVos6(getContext())) {
                        ((VButton) child).setMinWidth(width);
                    } else {
                        ((VButton) child).setMinWidth(VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_dialog_button_max_width_fos15));
                        VButton vButton = (VButton) child;
                        if (vButton.getDrawType() == 1) {
                            //重置内部padding
                            vButton.setPaddingRelative(0, vButton.getPaddingTop(), 0, vButton.getPaddingBottom());
                        }
                        //宽度自适应
                        lp.width = LayoutParams.WRAP_CONTENT;
                    }
                    child.setLayoutParams(lp);
                }
            }
        } else {
            setDividerDrawable(null);
            //恢复水平排列时的参数（Vos6在测量时恢复）
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                SaveData saveData = unstackedParamsMap.get(i);
                // Row values are restored here only when VDialogUtils.isVos6 is false; otherwise
                // onMeasure restores them in its two-button branch. Saved padding is not applied
                // on this path.
                if (child instanceof VButton && saveData != null && !VDialogUtils.isVos6(getContext())) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                    lp.setMarginStart(saveData.getMarginStart());
                    lp.setMarginEnd(saveData.getMarginEnd());
                    lp.weight = saveData.getWeight();
                    lp.gravity = saveData.getGravity();
                    ((VButton) child).setMinWidth(saveData.getMinWidth());
                    child.setLayoutParams(lp);
                }
            }
        }

        //处理顺序
        View spacer = findViewById(R.id.spacer);
        View divider = findViewById(R.id.divider);
        if (spacer != null) {
            // During translation between landscape to portrait, vertical gravity will be
            // undefined and spacer will end up in a undetermine position.
            // To avoid this, when setStackedInner, spacer should be hidden.
            spacer.setVisibility(isStack || VDialogUtils.isVos6(getContext()) ? View.GONE : View.INVISIBLE);
        }
        if (divider != null) {
            // During resolving views, divider may not yet configured
            divider.setVisibility(View.GONE);
        }

        // Bring all buttons to front for draw
        for (int i = getChildCount() - 2; i >= 0; --i) {
            // Each call moves the child to the end of the list, so the loop reverses the child
            // order. Example: [A, B, C] becomes [A, C, B] at i = 1 and then [C, B, A] at i = 0.
            bringChildToFront(getChildAt(i));
        }
    }

    @Override
    public int getMinimumHeight() {
        // Returns whichever is larger, the field or the value stored by setMinimumHeight, which
        // onMeasure updates.
        return Math.max(mMinimumHeight, super.getMinimumHeight());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshDividerDrawable();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean currenSplit = VDialogUtils.isSplitLayout(mContext);
                if (mIsSplitLayout != currenSplit) {
                    mIsSplitLayout = currenSplit;
                    requestLayout();
                }
            }
        }, 100);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (VDialogUtils.isDomesticStyle(mContext)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            //后续动态更改宽度
            try {
                // getRealSize gives the full display size and getSize gives the app window size.
                // If either throws, the values from the previous measure are kept.
                mWindowManager.getDefaultDisplay().getRealSize(screenSizePoint);
                mWindowManager.getDefaultDisplay().getSize(windowSizePoint);
            } catch (Exception e) {
                VLogUtils.e(TAG, "exception in measure");
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof VButton) {
                    // Skipped on pads, and also unless one of the two OS checks holds.
                    if (!isPad && (VDialogUtils.isUpperOriginOs5(mContext) || VDialogUtils.isUpperVos7(mContext))) {
                        // A narrow minimum width is used when the window is at most the
                        // torviria_dialog_500dp dimension and the panel is not treated as a wide
                        // full-screen split. Example: in split screen with full-screen style, a
                        // 400 px window on a 1080 px screen takes the wide branch. The width is
                        // set after super.onMeasure, so it only affects later measure passes.
                        if (windowSizePoint.x <= VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_dialog_500dp) && (!mFullScreenStyle || !mIsSplitLayout || screenSizePoint.x <= VResUtils.getDimensionPixelSize(mContext, R.dimen.torviria_dialog_500dp))) {
                            //普通
                            ((VButton) child).setMinWidth(VResUtils.getDimensionPixelSize(mContext, VDialogUtils.isDomestic() ? R.dimen.torviria_dialog_button_min_width : R.dimen.torviria_dialog_button_min_width_vos));
                        } else {
                            //宽屏展示
                            ((VButton) child).setMinWidth(VResUtils.getDimensionPixelSize(mContext, VDialogUtils.isDomestic() ? R.dimen.torviria_dialog_button_min_width_m : R.dimen.torviria_dialog_button_min_width_m_vos));
                        }
                    }
                }
            }
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            if (!mForceStacking) {
                // When the width grows past the last seen width, a stacked panel returns to a row
                // and gets another chance to fit. A shrinking width never unstacks. The initial -1
                // makes the first measure unstack a panel inflated as vertical.
                if (widthSize > mLastWidthSize && isStacked()) {
                    setStackedInner(false, widthSize);
                }
                mLastWidthSize = widthSize;
            }

            // Measure first pass
            int firstPassWidthSpec = widthMeasureSpec;
            boolean needsRemeasure = false;
            if (!isStacked() && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                // Make "unspecific" the widthMeasureSpec for exactly MeasureSpec if not stack, so that it can measure all the remaining children in first pass.
                firstPassWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
                needsRemeasure = true;
            }
            //测量完毕，决定展示的内容（第1次）
            super.onMeasure(firstPassWidthSpec, heightMeasureSpec);
            //判断当前按钮个数和状态的情况下够不够默认堆叠（一行不显示按钮）
            if (!isStacked()) {
                //宽度测量状态：按钮是否放不下
                final int childState = getMeasuredWidthAndState() & View.MEASURED_STATE_MASK;
                int visibleCount = 0;
                //关注多按钮下
                boolean hasTwoLine = false;
                for (int i = 0; i < getChildCount(); ++i) {
                    View child = getChildAt(i);
                    if (child instanceof VButton && child.getVisibility() == View.VISIBLE) {
                        //具体行数计算
                        measureTextView.setText(((VButton) child).getButtonTextView().getText());
                        //确保和内部字号一致
                        measureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((VButton) child).getButtonTextView().getTextSize());
                        // Each button is assumed to get half the width, minus its horizontal
                        // padding and the gutter. Example: width 1000, padding 40 + 40 and gutter
                        // 20 give 400.
                        int maxWidth = widthSize / 2 - child.getPaddingEnd() - child.getPaddingStart() - VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_dialog_button_gutter_fos15);
                        // The height limit is very large, so only the width decides the line
                        // count.
                        measureTextView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
                        int textLines = measureTextView.getLineCount();
                        //>2
                        boolean tooLong = false;

                        // A label counts as too long at three or more lines, or at two lines when
                        // the half width is below the two-line minimum dimension. Example: two
                        // lines with maxWidth 400 against a minimum of 450 is too long.
                        boolean c1 = textLines > 2;
                        boolean c2 = textLines > 1;
                        boolean c3 = maxWidth < VResUtils.getDimensionPixelSize(getContext(), R.dimen.torviria_dialog_button_two_line_min_width_fos15);
                        //2 且 且maxWidth<X
                        if (c1 || (c2 && c3)) {
                            tooLong = true;
                        }
                        hasTwoLine = hasTwoLine || tooLong;

                        visibleCount++;
                    }
                }
                // When VDialogUtils.isVos6 is true, the panel stacks for exactly two visible
                // buttons with any too-long label, for exactly three, or when forced. Otherwise it
                // stacks when the row reported too small, for exactly three, or when forced.
                // hasTwoLine is ignored on that second path.
                boolean shouldStack = VDialogUtils.isVos6(getContext()) ? (visibleCount == DOUBLE_VISIBLE_COUNT && hasTwoLine) || visibleCount == STACK_VISIBLE_COUNT || mForceStacking :
                        (childState == View.MEASURED_STATE_TOO_SMALL) || visibleCount == STACK_VISIBLE_COUNT || mForceStacking;
                if (shouldStack) {
                    setStackedInner(true, widthSize);
                    needsRemeasure = true;
                } else {
                    View spacer = findViewById(R.id.spacer);
                    View divider = findViewById(R.id.divider);
                    // Row layout when VDialogUtils.isVos6 is true: the panel is centered and the
                    // spacer hidden.
                    if(VDialogUtils.isVos6(getContext())) {
                        //单两个状态更新
                        if (spacer != null) {
                            setGravity(Gravity.CENTER_HORIZONTAL);
                            spacer.setVisibility(View.GONE);
                            if (visibleCount == SINGLE_VISIBLE_COUNT) {
                                divider.setVisibility(View.GONE);
                            }
                        }

                        //重置参数（不影响后续水平垂直判断）
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            if (child instanceof VButton && child.getVisibility() == View.VISIBLE) {
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                                // Every visible button starts from zero margins. With two buttons,
                                // the saved row margins, weight, gravity and (for draw type 1)
                                // padding are put back, but only for indices stacked at least
                                // once, because only setStackedInner fills the map.
                                lp.setMargins(0, 0, 0, 0);
                                if (visibleCount == SINGLE_VISIBLE_COUNT) {
                                    lp.setMarginStart(0);
                                    lp.setMarginEnd(0);
                                } else if (visibleCount == DOUBLE_VISIBLE_COUNT) {
                                    if (unstackedParamsMap.containsKey(i)) {
                                        SaveData saveData = unstackedParamsMap.get(i);
                                        if (saveData != null) {
                                            //双按钮恢复默认
                                            lp.setMarginStart(saveData.getMarginStart());
                                            lp.setMarginEnd(saveData.getMarginEnd());
                                            lp.weight = saveData.getWeight();
                                            lp.gravity = saveData.getGravity();
                                            VButton vButton = (VButton) child;
                                            if (vButton.getDrawType() == 1) {
                                                //重置内部padding
                                                vButton.setPaddingRelative(saveData.getPaddingStart(), vButton.getPaddingTop(), saveData.getPaddingEnd(), vButton.getPaddingBottom());
                                            }
                                        }
                                        divider.setVisibility(View.VISIBLE);
                                    }
                                }
                                child.setLayoutParams(lp);
                            }
                        }
                    } else {
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Runs with the caller's original spec whenever the first pass used the relaxed width
            // or the orientation just changed to stacked.
            if (needsRemeasure) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }


            // Compute minimum height value.
            int minHeight = 0;
            int firstVisibleIndex = getNextVisibleChildIndex(0);
            if (firstVisibleIndex >= 0) {
                View child = getChildAt(firstVisibleIndex);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                minHeight = getPaddingTop() + child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                // Needs to peek a little distance of second button when stacked.
                if (isStacked()) {
                    int secondVisibleIndex = getNextVisibleChildIndex(firstVisibleIndex + 1);
                    if (secondVisibleIndex >= 0) {
                        minHeight += getChildAt(secondVisibleIndex).getPaddingTop() + (int) (PEEK_BUTTON_DP * getResources().getDisplayMetrics().density);
                    }
                } else {
                    minHeight += getPaddingBottom();
                }
            }

            // Only calls setMinimumHeight when the value changed, so a repeated measure does not
            // write the same value again.
            if (getMinimumHeight() != minHeight) {
                setMinimumHeight(minHeight);
            }
        }
    }

    //刷新按钮分隔线
    public void refreshButtonDivider() {
        refreshDividerDrawable();
    }

    //强制堆叠
    public void setForceStacking() {
        if (!mForceStacking) {
            mForceStacking = true;
            if (getOrientation() == LinearLayout.HORIZONTAL) {
                setStackedInner(true, getWidth());
            }
            requestLayout();
        }
    }

    /**
     * 是否平铺（分屏时有效）
     */
    public void setFullScreenStyle(boolean isFullScreenStyle) {
        this.mFullScreenStyle = isFullScreenStyle;
    }

    /**
     * 记录分割按钮的参数
     */
    static class SaveData {
        private int mMarginEnd;

        private int mMarginStart;

        private float mWeight;
        private int mGravity;

        private int mPaddingStart;

        private int mPaddingEnd;

        private int mMinWidth;

        public SaveData() {
        }

        public int getGravity() {
            return mGravity;
        }

        public int getMarginEnd() {
            return mMarginEnd;
        }

        public int getMarginStart() {
            return mMarginStart;
        }

        public int getMinWidth() {
            return mMinWidth;
        }

        public int getPaddingEnd() {
            return mPaddingEnd;
        }

        public int getPaddingStart() {
            return mPaddingStart;
        }

        public float getWeight() {
            return mWeight;
        }

        public void setGravity(int gravity) {
            this.mGravity = gravity;
        }

        public void setMarginEnd(int marginEnd) {
            this.mMarginEnd = marginEnd;
        }

        public void setMarginStart(int marginStart) {
            this.mMarginStart = marginStart;
        }

        public void setMinWidth(int minWidth) {
            this.mMinWidth = minWidth;
        }

        public void setPaddingEnd(int paddingEnd) {
            this.mPaddingEnd = paddingEnd;
        }

        public void setPaddingStart(int paddingStart) {
            this.mPaddingStart = paddingStart;
        }

        public void setWeight(float weight) {
            this.mWeight = weight;
        }
    }
}
