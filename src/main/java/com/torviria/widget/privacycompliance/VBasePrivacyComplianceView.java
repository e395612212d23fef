/*
 * Builds a full-screen privacy consent page. The constructor reads XML attributes, inflates the
 * layout in init() and binds a responsive state manager. That manager's callbacks go through
 * handleViewParams, which recomputes paddings, margins and widths for the current window status,
 * device type, grid indent and navigation or task bar. Public setters fill the icon, name, slogan,
 * statement, checkboxes and buttons, and many of them also write a second "center" copy that the
 * launch animation uses. On first attach only the centered copy shows, and startAnimation slides
 * it to the real content position while fading the other areas in. Task bar visibility comes from
 * a system setting that is watched by a content observer and re-read on window focus.
 */
package com.torviria.widget.privacycompliance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.PathInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.CustomCheckBox;
import com.torviria.widget.responsive.BaseStateManager;
import com.torviria.widget.responsive.IGridChangeListener;
import com.torviria.widget.responsive.IGridContainer;
import com.torviria.widget.responsive.IResponsive;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.scrollbar.VFastScrollView;
import com.torviria.widget.selection.VCheckBox;
import androidx.core.view.ViewCompat;
import com.vivo.handoff.core.accessibility.OnApplyWindowInsetsListener;
import com.vivo.handoff.core.accessibility.WindowInsetsCompat;
import com.vivo.handoff.core.scroll.ScrollHelper;
import com.vivo.handoff.core.graphics.Insets;
import com.vivo.privacycompliance.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class VBasePrivacyComplianceView extends FrameLayout implements IPrivacyComplianceView, IResponsive {
    protected static final String TAG = "vprivacycompliance_6.0.0.5";
    /**
     * Settings.System key read by getLauncherTaskBarVisible, where a value of 1 means the task bar
     * is shown; the constructor also registers mTaskbarVisibleObserver on this key.
     */
    protected static final String KEY_TASK_BAR_VISIBLE_FOR_OTHERS = "pref_task_bar_visible_for_others";
    /**
     * Settings.System key read by getLauncherTaskbarHeight for the task bar height in pixels.
     */
    protected static final String KEY_TASK_BAR_HEIGHT_FOR_OTHERS = "pref_task_bar_height";
    /**
     * Static, so every instance in the process shares it: startAnimation clears it after the first
     * animated run unless mAlwaysStartAnimation is set, and onDetachedFromWindow sets it again
     * when mForceStartAnimation is on.
     */
    public static boolean isFirstStart = true; //是否需要播放启动动画
    protected ImageView mAppIcon;
    protected TextView mAppName;
    protected TextView mAppSlogan;
    protected ViewGroup mOperationArea;
    protected ViewGroup mPrivacyContent;
    protected ClickableSpanTextView mPrivacyState;
    protected LinearLayout mCheckboxArea;
    protected LinearLayout mButtonArea;
    protected VButton mNegativeButton;
    protected VButton mPositiveButton;
    protected RelativeLayout mRootView;
    protected ImageView mAppIconCenter;
    protected TextView mAppNameCenter;
    protected TextView mAppSloganCenter;
    protected RelativeLayout mContentView;
    protected ScrollView mScrollView;
    /**
     * Bottom padding given to the centered block before the launch animation; the constructor
     * replaces it with the start_anim_bottom attribute (40dp by default), and setStartAnimBottom
     * can change it later.
     */
    protected int mStartAnimBottom = 0;
    protected AnimatorSet mStartAnimSet;
    protected VPrivacyComplianceViewClickListener mPrivacyComplianceViewClickListener;
    /**
     * Bound to this view at the end of the constructor; onConfigurationChanged forwards each new
     * configuration to it so its responsive state stays current.
     */
    protected BaseStateManager mBaseStateManager = new BaseStateManager();
    protected Resources mDefaultResources;
    protected LinearLayout mAppContent;
    protected LinearLayout mPrivacyStateContent;
    protected LinearLayout mAccessAppContent;
    protected TextView mEmptyBarrier;
    /**
     * Holds the user's font scale while initParams temporarily forces the shared configuration to
     * 1.0, so that the scale can be put back afterwards.
     */
    protected float mSystemFontScale = 1.0f;
    /**
     * Set by setAutoNightMode and setNightMode when the mode is above 0; while true,
     * onConfigurationChanged re-reads the theme colors into the root, texts, button area and
     * negative button.
     */
    protected boolean shouldAutoUpdateColor = false;
    protected boolean mEnableFollowColor = true;
    /**
     * The initial display density; the 3.0 here is only the fallback that getDefaultDisplayDensity
     * returns when its reflective lookup fails or yields 0. Margins are scaled by mDefaultDensity
     * / mDensity.
     */
    protected float mDefaultDensity = 3.0f;
    protected float mPrivacyStateTextSize;
    /**
     * Current display density, read after init; used as the divisor when margins are rescaled and
     * to turn the smallest real width into dp.
     */
    protected float mDensity;
    protected float mScrollMarginBottom;
    /**
     * Last responsive state from the binding or layout callbacks; it stays null until the first
     * callback, and the observer, focus handler and setters pass it straight into the layout code.
     */
    protected ResponsiveState mResponsiveState;
    protected LinearLayout mAppCenter;
    protected ImageView mAppImg;
    protected ImageView mAppImgCenter;
    protected LinearLayout mAppCustomContent;
    protected LinearLayout mAppCustomContentCenter;
    protected boolean mIsPadSplit;
    /**
     * Real display height in pixels, including system bars; refreshMarginBottom compares the
     * spacer position against 80% of this value.
     */
    protected int mDisplayHeight;
    protected int mPrivacyCheckboxMarginTop;
    protected int mPrivacyOperateLayoutMarginTop;
    protected int mPrivacyCheckboxTextColor;
    protected float mPrivacyCheckboxTextSize;
    protected int mPrivcayCheckboxPaddingStart;
    protected int mPrivacyCheckboxFrameColor;
    /**
     * Extra gap added above the task bar height in getButtonMarginBottom when the ROM version is
     * 15 or above, or when isGreaterThanVos6_0 holds.
     */
    protected int mLauncherTaskTopOffset;
    /**
     * Spacer at the bottom of the layout whose height refreshMarginBottom sets to the navigation
     * bar height or to 0.
     */
    protected View mLauncherBottomSpaceNavigationbar;
    /**
     * Bottom system-bar inset taken from the window insets listener. A value of 0 under gesture
     * navigation is the case that several methods treat as having no navigation bar to leave room
     * for.
     */
    protected int mRealNavigationBarHeight;
    /**
     * Smallest side of the real display in dp, for example min(2400, 1080) / 3.0 = 360. A value of
     * exactly 225 makes startAnimation skip the spring animation and show the final layout at
     * once.
     */
    protected int mRealSmallWidth;
    protected boolean mIsDomesticStyle = false;
    /**
     * When false, the layout code leaves the top margins of the scroll view and app content as
     * they are.
     */
    private boolean mAutoLayout = true;
    /**
     * Merged ROM version read once in the constructor. Version 15 is the threshold for grid indent
     * support and for the task bar top offset.
     */
    private float mRomVersion;
    protected boolean isObserverNavigationBar;
    protected boolean isObserverGlobalTaskBar;
    protected boolean isAdapterTextSize;
    /**
     * Rebuilt by each setCheckbox call in the same order as the hints, so setCheckboxChecked
     * indexes match the hint positions.
     */
    protected ArrayList<CheckBox> mCheckboxs = new ArrayList<CheckBox>();
    /**
     * When true, detaching the view sets isFirstStart again so the next attach plays the launch
     * animation.
     */
    protected boolean mForceStartAnimation = false;
    private boolean mAlwaysStartAnimation = false; //不论播放多少次启动动画，均播放动画
    /**
     * Enables reserving navigation bar height in the docked-side and refreshMarginBottom paths.
     */
    private boolean mFollowEdgeToEdge = false;
    protected boolean mTaskBarShow = false; //底部导航是否显示
    private String mAppCustomDescription;
    /**
     * -1 means no custom page margin; any other value replaces the default side paddings and
     * barrier margins in the layout code.
     */
    private int mCustomPageMargin = -1;
    /**
     * 是否布局不受限
     */
    protected boolean mIsLayoutNoLimits = false;
    /**
     * Bottom inset of the IME taken from the insets listener. For a domestic, non-immersive page
     * under gesture navigation it is subtracted from the button bottom margin.
     */
    private int mSystemBarBottom;
    /**
     * When true, refreshMarginBottom also reserves navigation bar height in landscape for window
     * statuses 128, 64 and 32.
     */
    private boolean mNeedCheckBottom;
    /**
     * The Handler is created on the constructing thread, so onChange runs on that thread's looper.
     * It re-reads task bar visibility and re-lays out with fromTaskBarObserver true, which skips
     * re-applying content side paddings in the layout code.
     */
    private ContentObserver mTaskbarVisibleObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                mTaskBarShow = getLauncherTaskBarVisible(mContext);
                handleViewParams(mResponsiveState, true);
                VLogUtils.d(TAG, "taskbar: show = " + mTaskBarShow+ ",notGridIndent="+notGridIndent());
            } catch (Exception e) {
                VLogUtils.e(TAG, "taskbar show SettingNotFoundException", e);
            }
        }
    };
    /**
     * When true, getButtonMarginBottom subtracts the task bar, navigation bar or IME height from
     * the button margin.
     */
    protected boolean mNotImmersion = false;

    protected boolean mIsImmersion = false;

    /**
     * Captured once in the constructor: true only when both the layout-fullscreen and
     * layout-stable system UI flags are set. It is one of the conditions for reserving
     * edge-to-edge navigation height.
     */
    private boolean isImmersiveFullscreen = false;

    /**
     * Updated by the grid change listener; notGridIndent treats a false value as a reason to apply
     * the view's own margins.
     */
    private boolean mIsGridIndent = false;

    protected Context mContext;


    public VBasePrivacyComplianceView(Context context) {
        this(context, null);
    }

    public VBasePrivacyComplianceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: mContext must be set before the task bar read, attributes and the version
     * hook run before inflation, init must run before any view field is touched, and the
     * responsive manager is bound only after views and display metrics exist.
     */
    public VBasePrivacyComplianceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.mContext = context;
        mTaskBarShow = getLauncherTaskBarVisible(mContext);
        mIsDomesticStyle = VRomVersionUtils.isDomesticStyle(mContext);
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.0.0.5");
        // Runs while mDefaultDensity still holds its field default of 3.0, which is the value
        // returned if the reflective lookup fails.
        mDefaultDensity = getDefaultDisplayDensity();
        mRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.privacy_compliance_view);
        // 40dp is the default bottom padding of the centered block when the attribute is absent.
        mStartAnimBottom = typedArray.getDimensionPixelSize(R.styleable.privacy_compliance_view_start_anim_bottom, VPixelUtils.dp2Px(40));
        isObserverNavigationBar = typedArray.getBoolean(R.styleable.privacy_compliance_view_is_observer_navigationBar, true);
        isObserverGlobalTaskBar =
                typedArray.getBoolean(R.styleable.privacy_compliance_view_is_observer_taskBar, false);
        isAdapterTextSize = typedArray.getBoolean(R.styleable.privacy_compliance_view_is_adapter_text_size, true);
        mIsLayoutNoLimits =
                typedArray.getBoolean(R.styleable.privacy_compliance_view_is_layout_no_limits, false);
        // The typed array must be recycled once its values are copied into fields.
        typedArray.recycle();
        // Hook for subclasses to read version-specific attributes before the layout is inflated;
        // the base does nothing.
        parseVersionAttr(mContext, attrs);
        // Registered once here and unregistered in onDetachedFromWindow.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                KEY_TASK_BAR_VISIBLE_FOR_OTHERS), false, mTaskbarVisibleObserver);
        // Inflates the layout and finds every view. The setters, night mode calls and getRootView
        // below depend on those fields.
        init();
        mDensity = getResources().getDisplayMetrics().density;
        // Any exception here is logged and leaves mDisplayHeight and mRealSmallWidth at 0; since 0
        // is not 225, startAnimation still takes the spring animation path.
        try {
            WindowManager windowManager = getResponsiveSubject().getWindowManager();
            final Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getRealMetrics(outMetrics);
            mDisplayHeight = outMetrics.heightPixels;
            int minDispalyWidth = Math.min(mDisplayHeight, outMetrics.widthPixels);
            // For example, 1080 px at density 3.0 gives 360 dp.
            mRealSmallWidth = (int) (minDispalyWidth / mDensity);
        } catch (Exception e) {
            VLogUtils.e(TAG, "get DisplayMetrics error:", e);
        }

        mBaseStateManager.bindResponsive(this);
        // Passes mode 0 to both icons, the same value that the night-mode setters treat as not
        // auto-updating colors.
        VReflectionUtils.setNightMode(mAppIcon, View.SCROLL_AXIS_NONE);
        VReflectionUtils.setNightMode(mAppIconCenter, View.SCROLL_AXIS_NONE);
        // getRootView is overridden to return mRootView, so this check must follow init when the
        // context has no activity.
        this.isImmersiveFullscreen = isSystemUiFitStatusbar();
        // The overseas and domestic dimensions differ; the value is added above the task bar in
        // getButtonMarginBottom.
        mLauncherTaskTopOffset = mContext.getResources().getDimensionPixelSize(VReflectionUtils.isOverSeas() ? R.dimen.origin_privacy_view_button_bottommargin_task_topoffset_vos7_0 : R.dimen.origin_privacy_view_button_bottommargin_task_topoffset_os6_0);
        // Applied to checkbox frames only when isDomesticStyle16 holds in setCheckbox.
        mPrivacyCheckboxFrameColor = getResources().getColor(R.color.origin_privacy_view_checkbox_frame_color_os_6_0);
    }

    /**
     * Returns the inflated root layout instead of the window's root view, so any caller of
     * getRootView on this view gets the page root.
     */
    @Override
    public RelativeLayout getRootView() {
        return mRootView;
    }

    /**
     * Each icon setter writes both the normal and the centered image so that the animated copy
     * matches the final content.
     */
    @Override
    public void setAppIcon(Drawable img) {
        mAppIcon.setImageDrawable(img);
        mAppIconCenter.setImageDrawable(img);
    }

    @Override
    public void setAppIcon(Bitmap bitmap) {
        mAppIcon.setImageBitmap(bitmap);
        mAppIconCenter.setImageBitmap(bitmap);
    }

    @Override
    public void setAppIcon(int drawableId) {
        mAppIcon.setImageResource(drawableId);
        mAppIconCenter.setImageResource(drawableId);
    }

    /**
     * Shows the custom container and hides the icon, name and slogan, but adds the view only to
     * the normal container, since one view can have only one parent; setAppCustomContentCenterView
     * fills the centered one.
     */
    @Override
    public void setAppCustomContentView(View view) {
        setAppCustomContentVisibility(true);
        mAppCustomContent.addView(view);
    }

    /**
     * Inflates the layout twice, once for each container, because one view instance cannot sit in
     * two parents. With a null root, the XML root's layout_ attributes are not applied.
     */
    @Override
    public void setAppCustomContentView(int layoutId) {
        setAppCustomContentVisibility(true);
        mAppCustomContent.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
        mAppCustomContentCenter.addView(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    /**
     * Stored only; once the launch animation ends, or focus returns after it, the description is
     * set on the custom container if it is not empty.
     */
    public void setAppCustomContentDescription(String appCustomDescription) {
        this.mAppCustomDescription = appCustomDescription;
    }

    @Override
    public void setAppCustomContentCenterView(View view) {
        setAppCustomContentVisibility(true);
        mAppCustomContentCenter.addView(view);
    }

    /**
     * Adds the view with WRAP_CONTENT (-2) width and height. On overseas builds a visible
     * operation area also switches initParams to a different app content top margin.
     */
    @Override
    public void setAppOperate(View view) {
        mOperationArea.setVisibility(VISIBLE);
        mOperationArea.addView(view, -2, -2);
    }

    public void setAppOperateVis(int visibility) {
        mOperationArea.setVisibility(visibility);
    }

    /**
     * Only the normal name gets a content description; the centered copy gets text only.
     */
    @Override
    public void setAppName(CharSequence name) {
        mAppName.setText(name);
        mAppName.setContentDescription(name);
        mAppNameCenter.setText(name);
    }

    @Override
    public void setAppNameSize(int unit, float size) {
        mAppName.setTextSize(unit, size);
        mAppNameCenter.setTextSize(unit, size);
    }

    /**
     * Does nothing when isOverSeas and isGreaterThanVos5_0 both hold, so the slogans keep their
     * layout visibility there.
     */
    @Override
    public void setAppSlogan(CharSequence slogan) {
        if (!VReflectionUtils.isOverSeas() || !VRomVersionUtils.isGreaterThanVos5_0(mContext)) {
            mAppSlogan.setText(slogan);
            mAppSlogan.setVisibility(View.VISIBLE);
            mAppSlogan.setContentDescription(slogan);
            mAppSloganCenter.setText(slogan);
            mAppSloganCenter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSloganSize(int unit, float size) {
        if (!VReflectionUtils.isOverSeas() || !VRomVersionUtils.isGreaterThanVos5_0(mContext)) {
            mAppSlogan.setTextSize(unit, size);
            mAppSloganCenter.setTextSize(unit, size);
        }
    }

    /**
     * content must not be null because toString() is called on it. LinkMovementMethod makes
     * clickable spans in the text respond to taps.
     */
    @Override
    public void setPrivacyState(CharSequence content) {
        mPrivacyState.setText(content);
        mPrivacyState.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyState.setContentDescription(content.toString());
        mPrivacyState.setVisibility(View.VISIBLE);
    }

    /**
     * Quietly does nothing when the layout has no privacyStateContent container.
     */
    @Override
    public void setPrivacyStateView(View view) {
        if (mPrivacyStateContent != null) {
            mPrivacyStateContent.addView(view);
            mPrivacyStateContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCheckBoxVisible(int visibility) {
        mCheckboxArea.setVisibility(visibility);
    }

    /**
     * Index -1 matches no position, so no box starts checked.
     */
    @Override
    public void setCheckbox(String... hint) {
        setCheckbox(-1, hint);
    }

    /**
     * Clears and rebuilds every row on each call. With hints {"A","B"} and index 1 there are two
     * rows, the second has an 8dp top gap and starts checked, and mCheckboxs holds them in hint
     * order.
     */
    @Override
    public void setCheckbox(int index, String... hints) {
        setCheckBoxVisible(View.VISIBLE);
        mCheckboxArea.removeAllViews();
        mCheckboxs.clear();
        boolean isDomesticStyle16 = VRomVersionUtils.isDomesticStyle16(mContext);
        for (int i = 0; i < hints.length; i++) {
            final String hint = hints[i];
            LinearLayout linearLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.START;
            // The gap goes between rows only, never above the first.
            if (i != 0) {
                lp.topMargin = VPixelUtils.dp2Px(8);
            }
            // The factory's view must be a VCheckBox or this cast throws ClassCastException.
            final VCheckBox checkBox = (VCheckBox) CustomCheckBox.createCheckBox(mContext).getView();
            checkBox.setPaddingRelative(VPixelUtils.dp2Px(5), 0, 0, 0);
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
            VTextWeightUtils.setTextWeight60(checkBox);
            checkBox.setTextColor(getResources().getColor(R.color.origin_privacy_view_checkbox_hint_color_rom13_5));

            checkBox.setText(hint);
            if (isDomesticStyle16) {
                checkBox.setCheckFrameColor(mPrivacyCheckboxFrameColor);
            }
            mCheckboxs.add(checkBox);
            linearLayout.addView(checkBox, new LinearLayout.LayoutParams(-2, -2));
            // A tap on the row outside the box toggles the box and then reports the new state;
            // without this, only taps on the box itself would change it.
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                    if (mPrivacyComplianceViewClickListener != null) {
                        mPrivacyComplianceViewClickListener.onCheckBoxSelect(hint, checkBox.isChecked());
                    }
                }
            });

            // A tap on the box has already toggled it, so this only reports the state.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPrivacyComplianceViewClickListener != null)
                        mPrivacyComplianceViewClickListener
                                .onCheckBoxSelect(hint, checkBox.isChecked());
                }
            });
            // setChecked does not call the click listeners, so the preselected box is not reported
            // to the listener.
            if (index == i) {
                checkBox.setChecked(true);
            }
            mCheckboxArea.addView(linearLayout, lp);
        }
    }

    /**
     * index must be within mCheckboxs from the last setCheckbox call, or get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void setCheckboxChecked(int index, boolean checkboxState) {
        mCheckboxs.get(index).setChecked(checkboxState);
    }

    @Override
    public void setNegativeButtonText(String text) {
        mNegativeButton.setText(text);
    }

    @Override
    public void setPositiveButtonText(String text) {
        mPositiveButton.setText(text);
    }

    @Override
    public void registerPrivacyViewClickListener(VPrivacyComplianceViewClickListener privacyViewClickListener) {
        mPrivacyComplianceViewClickListener = privacyViewClickListener;
    }

    @Override
    public void unregisterPrivacyViewClickListener() {
        mPrivacyComplianceViewClickListener = null;
    }

    /**
     * Applies the padding now; onAttachedToWindow applies mStartAnimBottom again on a first start.
     */
    @Override
    public void setStartAnimBottom(int bottom) {
        mStartAnimBottom = bottom;
        mAppCenter.setPadding(0, 0, 0, bottom);
    }

    /**
     * View.SCROLL_AXIS_NONE is 0, so any positive mode turns on the color refresh in
     * onConfigurationChanged.
     */
    @Override
    public void setAutoNightMode(int autoMode) {
        VReflectionUtils.setNightMode(this, autoMode);
        shouldAutoUpdateColor = autoMode > View.SCROLL_AXIS_NONE;
    }

    /**
     * Any Throwable from the superclass call is logged, and the color flag is updated anyway.
     */
    public void setNightMode(int mode) {
        try {
            super.setNightMode(mode);
        } catch (Throwable e) {
            VLogUtils.e(TAG, "setNightMode error:" + e);
        }
        shouldAutoUpdateColor = mode > View.SCROLL_AXIS_NONE;
    }

    /**
     * The stroke takes the same color as the text.
     */
    @Override
    public void setPositiveButtonColor(int color) {
        mPositiveButton.setTextColor(color);
        mPositiveButton.setStrokeColor(color);
    }

    /**
     * Accepts a resource id Integer, a Drawable or a Bitmap; any other type or null leaves the
     * images as they were. In every case it then shows the image in both copies and hides icon,
     * name and slogan.
     */
    @Override
    public void setAppImg(Object img) {
        if (img instanceof Integer) {
            mAppImg.setImageResource((Integer) img);
            mAppImgCenter.setImageResource((Integer) img);
        } else if (img instanceof Drawable) {
            mAppImg.setImageDrawable((Drawable) img);
            mAppImgCenter.setImageDrawable((Drawable) img);
        } else if (img instanceof Bitmap) {
            mAppImg.setImageBitmap((Bitmap) img);
            mAppImgCenter.setImageBitmap((Bitmap) img);
        }
        mAppImg.setVisibility(VISIBLE);
        mAppImgCenter.setVisibility(VISIBLE);
        mAppIcon.setVisibility(GONE);
        mAppIconCenter.setVisibility(GONE);
        mAppName.setVisibility(GONE);
        mAppNameCenter.setVisibility(GONE);
        mAppSlogan.setVisibility(GONE);
        mAppSloganCenter.setVisibility(GONE);
    }

    /**
     * The custom content and the icon and name swap visibility together. The slogans follow only
     * under the same ROM condition as setAppSlogan.
     */
    @Override
    public void setAppCustomContentVisibility(boolean visible) {
        mAppCustomContent.setVisibility(visible ? VISIBLE : GONE);
        mAppCustomContentCenter.setVisibility(visible ? VISIBLE : GONE);
        mAppIcon.setVisibility(visible ? GONE : VISIBLE);
        mAppIconCenter.setVisibility(visible ? GONE : VISIBLE);
        mAppName.setVisibility(visible ? GONE : VISIBLE);
        mAppNameCenter.setVisibility(visible ? GONE : VISIBLE);
        if (!VReflectionUtils.isOverSeas() || !VRomVersionUtils.isGreaterThanVos5_0(mContext)) {
            mAppSlogan.setVisibility(visible ? GONE : VISIBLE);
            mAppSloganCenter.setVisibility(visible ? GONE : VISIBLE);
        }
    }

    public void setNegativeButtonColor(int color) {
        mNegativeButton.setTextColor(color);
        mNegativeButton.setStrokeColor(color);
    }

    /**
     * Does nothing when the negative button is missing; updateColorAndFillet redraws the button
     * with the new fill.
     */
    public void setNegativeButtonFillColor(int color) {
        if (mNegativeButton != null) {
            mNegativeButton.setFillColor(color);
            mNegativeButton.updateColorAndFillet();
        }

    }


    /**
     * Invokes a static method found by reflection with a null receiver, so the named method must
     * be static. Any lookup or invocation error is logged and ignored.
     */
    public static void callSpringEffect(String className, String methodName, Class<?>[] parametypes, Object... parameterValues) {
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, parametypes);
            method.setAccessible(true);
            method.invoke(null, parameterValues);
        } catch (Exception e) {
            VLogUtils.e("callSpringEffect error:" + e);
        }
    }

    /**
     * Prepares the launch animation before the first layout: the surrounding areas become
     * transparent, the real app content is hidden and the centered copy is shown with its bottom
     * padding. startAnimation later reverses this.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "onAttachToWindow-isFirstStart:" + isFirstStart);
        }
        // Skipped when isFirstStart is false, and on overseas builds that are not newer than
        // isGreaterThanVos5_0.
        if (isFirstStart && (!VReflectionUtils.isOverSeas() || VRomVersionUtils.isGreaterThanVos5_0(mContext))) {
            mPrivacyContent.setAlpha(0);
            mButtonArea.setAlpha(0);
            mOperationArea.setAlpha(0);
            mAppContent.setVisibility(INVISIBLE);
            mAppCenter.setVisibility(VISIBLE);
            mAppCenter.setPadding(0, 0, 0, mStartAnimBottom);
        }
    }

    /**
     * Stops the task bar observer registered in the constructor; with forced start animation it
     * also sets the shared first-start flag again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "onDetachedFromWindow-mForceStartAnimation:" + mForceStartAnimation);
        }
        mContext.getContentResolver().unregisterContentObserver(mTaskbarVisibleObserver);
        if (mForceStartAnimation) {
            isFirstStart = true;
        }
    }

    /**
     * Empty hook; subclasses override it to read extra attributes before inflation.
     */
    protected void parseVersionAttr(Context context, AttributeSet attrs) {
    }

    /**
     * Entry used by the responsive callbacks, which are not task bar changes, so content side
     * paddings are re-applied.
     */
    private void handleViewParams(ResponsiveState responsiveState) {
        handleViewParams(responsiveState, false);
    }

    /**
     * Layout adaptation runs only for the domestic style; other styles keep the inflated layout.
     * responsiveState must be non-null here because initViewParams reads it directly.
     */
    private void handleViewParams(ResponsiveState responsiveState, boolean fromTaskBarObserver) {
        if (!VRomVersionUtils.isDomesticStyle(mContext)) {
            return;
        }
        // 布局计算会临时改写 orientation，结束后恢复
        int originalOrientation = getResources().getConfiguration().orientation;
        initViewParams(responsiveState, fromTaskBarObserver);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "restore orientation:" + originalOrientation);
        }
        // initViewParams may have written the responsive orientation into the shared
        // Configuration; this puts the saved value back and pushes it to Resources.
        getResources().getConfiguration().orientation = originalOrientation;
        getResources().updateConfiguration(getResources().getConfiguration(), getResources().getDisplayMetrics());
    }

    /**
     * The responsive framework uses this activity; the constructor also calls it for the window
     * manager when it reads display metrics.
     */
    @Override
    public Activity getResponsiveSubject() {
        return VViewUtils.getActivityFromContext(mContext);
    }

    /**
     * Stores the state for later task bar, focus and inset updates, then lays out.
     */
    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        this.mResponsiveState = responsiveState;
        handleViewParams(responsiveState);
    }

    /**
     * Same path as binding: the new state replaces the stored one before the layout is recomputed.
     */
    @Override
    public void onResponsiveLayout(Configuration newConfig, ResponsiveState responsiveState, boolean fromListener) {
        this.mResponsiveState = responsiveState;
        handleViewParams(responsiveState);
    }

    /**
     * Picks a layout branch from the window status. Statuses 128, 64 and 32 are left-right splits,
     * 8, 4 and 2 are top-bottom splits, and 1, 16, 256 or a pad split go to initParams. After
     * that, the button and pad-specific parameters always run.
     */
    protected void initViewParams(ResponsiveState responsiveState, boolean fromTaskBarObserver) {
        mIsPadSplit = isPadSplitLayout(responsiveState);
        float layoutScale;
        // Status 256 shrinks several margins: with 0.625 a 40 px margin becomes 25 px. The
        // orientation override below runs only for other statuses.
        if (responsiveState.mWindowStatus == 256) {
            layoutScale = 0.625f;
        } else {
            layoutScale = 1.0f;
            Configuration curConfig = mContext.getResources().getConfiguration();
            if (mIsPadSplit) {
                // For a pad split, orientation is inferred from the configuration's string form
                // containing ROTATION_90 or ROTATION_270, and not from its orientation field.
                if (getResources().getConfiguration().toString().contains("ROTATION_90")
                        || getResources().getConfiguration().toString().contains("ROTATION_270")) {
                    responsiveState.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
                } else {
                    responsiveState.setOrientation(Configuration.ORIENTATION_PORTRAIT);
                }
            }
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "update orientation-original orientation:"
                        + curConfig.orientation + "update orientation:" + responsiveState.mOrientation);
            }
            // Writes the responsive orientation into the shared configuration so that
            // orientation-qualified dimensions resolve for it; handleViewParams restores the
            // original afterwards.
            curConfig.orientation = responsiveState.mOrientation;
            getResources().updateConfiguration(curConfig, getResources().getDisplayMetrics());
        }
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "responsiveState.mWindowStatus="
                    + responsiveState.mWindowStatus
                    + " config:" + mContext.getResources().getConfiguration()
                    + " mIsPadSplit:" + mIsPadSplit);
        }
        // Default side padding of the content, also used for barrier margins in the top-bottom
        // branch.
        int padding16Dp = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);

        boolean isLeftRightSplit = responsiveState.mWindowStatus == 128
                || responsiveState.mWindowStatus == 64
                || responsiveState.mWindowStatus == 32;
        boolean isTopBottomSplit = responsiveState.mWindowStatus == 8
                || responsiveState.mWindowStatus == 4
                || responsiveState.mWindowStatus == 2;
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "isLeftRightSplit=" + isLeftRightSplit
                    + " isTopBottomSplit=" + isTopBottomSplit
                    + ",fromTaskBarObserver=" + fromTaskBarObserver
                    + ",notGridIndent=" + notGridIndent());
        }
        // Left-right split on a device that is not a pad split.
        if (!mIsPadSplit && isLeftRightSplit) {  //适配左右分屏
            // Content side padding is skipped on task bar callbacks, and on device type 2 it is
            // not set here at all.
            if (!fromTaskBarObserver) {
                if (responsiveState.mDeviceType != 2) {
                    if (notGridIndent()) {
                        // 18dp unless a custom page margin is set.
                        int padding18Dp = mCustomPageMargin == -1 ? VPixelUtils.dp2Px(18) : mCustomPageMargin;
                        mContentView.setPadding(padding18Dp, 0, padding18Dp, 0);
                    }
                }
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();

            // With no grid indent, the button area either takes the custom margin as padding and
            // stops following the barrier, or drops its padding and aligns both edges to the
            // barrier. With grid indent, only the alignment is removed.
            if (notGridIndent()) {
                layoutParams.setMarginStart(0);
                layoutParams.setMarginEnd(0);
                if (mCustomPageMargin != -1) {
                    mButtonArea.setPadding(mCustomPageMargin, mButtonArea.getPaddingTop(), mCustomPageMargin, mButtonArea.getPaddingBottom());
                    layoutParams.removeRule(RelativeLayout.ALIGN_START);
                    layoutParams.removeRule(RelativeLayout.ALIGN_END);
                } else {
                    mButtonArea.setPadding(0, mButtonArea.getPaddingTop(), 0, mButtonArea.getPaddingBottom());
                    layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.empty_barrier);
                    layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.empty_barrier);
                }
            } else {
                layoutParams.removeRule(RelativeLayout.ALIGN_START);
                layoutParams.removeRule(RelativeLayout.ALIGN_END);
            }

            // Device type 2 gets the pad landscape bottom margin; initButtonParams may change it
            // again afterwards.
            if (responsiveState.mDeviceType == 2) {
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_buttonView_bottommargin_pad_landscape);
            }
            mButtonArea.setLayoutParams(layoutParams);
            if (mAutoLayout) {
                // Device types 1 and 4 put the whole top gap on the scroll view and none on the
                // app content.
                if (responsiveState.mDeviceType == 1 || responsiveState.mDeviceType == 4) {
                    RelativeLayout.LayoutParams scrollViewLayout = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    scrollViewLayout.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
                    mScrollView.setLayoutParams(scrollViewLayout);

                    RelativeLayout.LayoutParams appContentLayout = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                    appContentLayout.topMargin = 0;
                    mAppContent.setLayoutParams(appContentLayout);
                } else if (responsiveState.mDeviceType == 8) {
                    int scrollViewTopMargin = getBarHeight("status_bar_height") + (int) (mContext.getResources()
                            .getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_unfoldable_split_topMargin_rom13_5) * layoutScale);
                    RelativeLayout.LayoutParams scrollViewLayout = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                    // Rescales to the initial density: 100 px with mDefaultDensity 3.0 and
                    // mDensity 2.75 gives 109 px.
                    scrollViewLayout.topMargin = (int) (scrollViewTopMargin * mDefaultDensity / mDensity);
                    mScrollView.setLayoutParams(scrollViewLayout);

                    // The app content sits inside the scroll view, so the scroll view's margin is
                    // subtracted to reach the same total offset from the top.
                    int appContentTopMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_unfoldable_split_topMargin_rom13_5) - scrollViewTopMargin;
                    RelativeLayout.LayoutParams appContentLayout = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                    appContentLayout.topMargin = (int) (appContentTopMargin * mDefaultDensity / mDensity);
                    mAppContent.setLayoutParams(appContentLayout);
                } else if (responsiveState.mDeviceType == 2) {
                    int scrollViewTopMargin = getBarHeight("status_bar_height") + (int) (mContext.getResources()
                            .getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * layoutScale);
                    int appContentTopMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_pad_landscape_rom13_5) - scrollViewTopMargin;
                    RelativeLayout.LayoutParams appContentLayout = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                    appContentLayout.topMargin = (int) (appContentTopMargin * mDefaultDensity / mDensity);
                    mAppContent.setLayoutParams(appContentLayout);
                }
            }
            // The barrier sets the button group width. At density 3.0 the cap is 132dp*2+16dp =
            // 280dp = 840 px; on a 1080 px screen the limit is 1080 - 108 - 48 = 924, so the width
            // becomes 840. Device type 2 uses -1, so min gives MATCH_PARENT.
            if (mEmptyBarrier != null) {
                // 两个按钮宽度 + 按钮间距
                int barrierWidth = responsiveState.mDeviceType != 2 ?
                        VPixelUtils.dp2Px(132) * 2 + VPixelUtils.dp2Px(16)
                        : -1;
                RelativeLayout.LayoutParams paramsBarrier = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                if (responsiveState.mDeviceType != 2) {
                    if (notGridIndent()) {
                        int indentPadding = mCustomPageMargin == -1 ? 0 : mCustomPageMargin;
                        paramsBarrier.setMarginStart(indentPadding);
                        paramsBarrier.setMarginEnd(indentPadding);
                    }
                }
                paramsBarrier.width = Math.min(barrierWidth, VDeviceUtils.getScreenWidth(mContext)
                        - VResUtils.dp2Px(18) * 2 - VResUtils.dp2Px(16));
                mEmptyBarrier.setLayoutParams(paramsBarrier);
            }
        } else if (!mIsPadSplit && isTopBottomSplit) {   //适配上下分屏
            if (!fromTaskBarObserver) {
                if (notGridIndent()) {
                    int padding16DpConverted = mCustomPageMargin == -1 ? padding16Dp : mCustomPageMargin;

                    mContentView.setPadding(padding16DpConverted, 0, padding16DpConverted, 0);
                }
            }
            // Puts the status bar height plus the default gap on the scroll view; device type 2
            // then replaces the app content margin with its pad split portrait target minus that
            // scroll view margin.
            if (mAutoLayout) {
                RelativeLayout.LayoutParams scrollViewLayout = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                scrollViewLayout.topMargin = getBarHeight("status_bar_height") + mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_appContent_topmargin_rom13_5);
                mScrollView.setLayoutParams(scrollViewLayout);

                RelativeLayout.LayoutParams appContentLayout = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                appContentLayout.topMargin = 0;
                mAppContent.setLayoutParams(appContentLayout);
                if (responsiveState.mDeviceType == 2) {
                    int scrollViewTopMargin = getBarHeight("status_bar_height") + (int) (mContext.getResources()
                            .getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * layoutScale);
                    int appContentTopMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_topMargin_pad_split_portrait_rom13_5) - scrollViewTopMargin;
                    RelativeLayout.LayoutParams appContentLayout2 = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                    appContentLayout2.topMargin = (int) (appContentTopMargin * mDefaultDensity / mDensity);
                    mAppContent.setLayoutParams(appContentLayout2);
                }
            }
            // These margins apply in every top-bottom split, whatever the mAutoLayout value.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scrollView_bottommargin_rom13_5);
            mScrollView.setLayoutParams(params);

            RelativeLayout.LayoutParams operateAreaParams = (RelativeLayout.LayoutParams) mOperationArea.getLayoutParams();
            operateAreaParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_operationArea_topmargin_rom13_5);
            mOperationArea.setLayoutParams(operateAreaParams);

            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            buttonParams.bottomMargin = mContext.getResources().getDimensionPixelSize(responsiveState.mDeviceType == 2 ? R.dimen.origin_privacy_view_buttonView_bottommargin_pad_portrait : R.dimen.origin_privacy_view_buttonView_bottommargin_rom13_5);
            // Pads use 0 side margin for the button group; other devices use the default button
            // side margin.
            int paddingStartEnd = responsiveState.mDeviceType == 2 ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
            if (notGridIndent()) {
                buttonParams.setMarginStart(paddingStartEnd);
                buttonParams.setMarginEnd(paddingStartEnd);
                int indentPadding = mCustomPageMargin == -1 ? VPixelUtils.dp2Px(18) : mCustomPageMargin;
                mButtonArea.setPadding(0, mButtonArea.getPaddingTop(), 0, mButtonArea.getPaddingBottom());

                buttonParams.addRule(RelativeLayout.ALIGN_START, R.id.empty_barrier);
                buttonParams.addRule(RelativeLayout.ALIGN_END, R.id.empty_barrier);
            } else {
                buttonParams.removeRule(RelativeLayout.ALIGN_START);
                buttonParams.removeRule(RelativeLayout.ALIGN_END);
                buttonParams.setMarginStart(0);
                buttonParams.setMarginEnd(0);
            }
            mButtonArea.setLayoutParams(buttonParams);

            // The barrier spans the width (-1) with side margins equal to the default or custom
            // page margin, or with no margins when grid indent applies.
            if (mEmptyBarrier != null && responsiveState.mDeviceType != 2) {
                RelativeLayout.LayoutParams paramsBarrier = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                if (notGridIndent()) {
                    int indentPadding = mCustomPageMargin == -1 ? padding16Dp : mCustomPageMargin;
                    paramsBarrier.setMarginStart(indentPadding);
                    paramsBarrier.setMarginEnd(indentPadding);
                } else {
                    paramsBarrier.setMarginStart(0);
                    paramsBarrier.setMarginEnd(0);
                }
                paramsBarrier.width = -1;
                mEmptyBarrier.setLayoutParams(paramsBarrier);
            }
        } else if (responsiveState.mWindowStatus == 1
                || responsiveState.mWindowStatus == 16
                || responsiveState.mWindowStatus == 256
                || mIsPadSplit) {
            // Full-window statuses, status 256 and pad splits share one parameter path.
            initParams(responsiveState, layoutScale, fromTaskBarObserver);
        }
        // Runs after every branch and also when no branch matched, so the button bottom margin
        // always follows the current bars.
        initButtonParams(responsiveState, fromTaskBarObserver);
        initPadStartEndParams(responsiveState, fromTaskBarObserver);
    }

    /**
     * Only device type 2 is changed. Wide pad windows get a fixed centered content width; narrow
     * or split layouts get full width with larger side padding.
     */
    protected void initPadStartEndParams(ResponsiveState responsiveState, boolean fromTaskBarObserver) {
        boolean isPad = responsiveState.mDeviceType == 2;
        if (isPad) {
            int windowStatus = responsiveState.mWindowStatus;
            // The fixed-width path runs when the status is neither 128 nor 256, the pad split is
            // not portrait, and the activity is either not embedded or is a landscape pad split.
            if (windowStatus != 128 && windowStatus != 256
                    && (!mIsPadSplit || responsiveState.mOrientation != Configuration.ORIENTATION_PORTRAIT)
                    && (!isSplitCompat() || mIsPadSplit && responsiveState.mOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
                int contentWidth = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_width_pad_rom13_5);
                FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
                // The fixed width applies only when the view's own margins are in use and no
                // custom margin is set; otherwise the content fills the width.
                if (notGridIndent() && mCustomPageMargin == -1) {
                    contentParams.width = contentWidth;
                } else {
                    contentParams.width = -1;
                }
                contentParams.gravity = Gravity.CENTER_HORIZONTAL;
                mContentView.setLayoutParams(contentParams);
                if (notGridIndent()) {
                    int padding = mCustomPageMargin == -1 ? 0 : mCustomPageMargin;
                    mContentView.setPadding(padding, 0, padding, 0);
                }
                // Gap between the two buttons for pad layouts.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
                layoutParams.setMarginEnd(VResUtils.getDimensionPixelSize(mContext, R.dimen.origin_privacy_view_button_space_pad_rom13_5));
                mNegativeButton.setLayoutParams(layoutParams);
                // A landscape pad split clears the button group side margins so it follows the
                // barrier width alone.
                if (mIsPadSplit && responsiveState.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
                    if (notGridIndent()) {
                        buttonParams.setMarginStart(0);
                        buttonParams.setMarginEnd(0);
                    }
                    mButtonArea.setLayoutParams(buttonParams);
                }
                if (mEmptyBarrier != null) {
                    RelativeLayout.LayoutParams paramsBarrier = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                    if (notGridIndent()) {
                        int indentPadding = mCustomPageMargin == -1 ? 0 : mCustomPageMargin;
                        paramsBarrier.setMarginStart(indentPadding);
                        paramsBarrier.setMarginEnd(indentPadding);
                    }
                    // The barrier matches the fixed content width unless a custom margin is set,
                    // in which case it fills the width between the margins.
                    if (mCustomPageMargin == -1) {
                        paramsBarrier.width = contentWidth;
                    } else {
                        paramsBarrier.width = -1;
                    }
                    mEmptyBarrier.setLayoutParams(paramsBarrier);
                }
            } else {
                ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).width = -1;
                // Narrow pad layouts fill the width, with side padding from this dimension or from
                // the custom margin. Task bar callbacks skip the content padding but still use the
                // value for the barrier.
                int padding264PX = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_start_end_pad_landscape_one_third_rom13_5);
                if (!fromTaskBarObserver && notGridIndent()) {
                    if (mCustomPageMargin != -1) {
                        padding264PX = mCustomPageMargin;
                    }
                    mContentView.setPadding(padding264PX, 0, padding264PX, 0);
                }
                LinearLayout.LayoutParams negativeButtonParams = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
                negativeButtonParams.setMarginEnd(VResUtils.getDimensionPixelSize(mContext, R.dimen.origin_privacy_view_button_space_pad_landscape_one_third_rom13_5));
                mNegativeButton.setLayoutParams(negativeButtonParams);

                if (mEmptyBarrier != null) {
                    RelativeLayout.LayoutParams paramsBarrier = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
                    paramsBarrier.width = -1;
                    if (notGridIndent()) {
                        paramsBarrier.setMarginStart(padding264PX);
                        paramsBarrier.setMarginEnd(padding264PX);
                    } else {
                        paramsBarrier.setMarginStart(0);
                        paramsBarrier.setMarginEnd(0);
                    }
                    mEmptyBarrier.setLayoutParams(paramsBarrier);
                }
            }
        }
    }

    /**
     * Sets the button group bottom margin in one of three ways: pad splits subtract the bar height
     * from a fixed default, 3-button or pad navigation go through getButtonMarginBottom or the
     * task bar height, and other non-pad cases start from the larger of bar inset and default.
     */
    protected void initButtonParams(ResponsiveState responsiveState, boolean fromTaskBarObserver) {
        // Gesture navigation with a zero real bar inset is the case where no navigation bar takes
        // space.
        boolean fromNavGesture = isNavGesture() && mRealNavigationBarHeight == 0;
        // Not gesture-only and not one of the listed statuses (256, 240, 128, 64, 32, 16).
        boolean fromNavkey = !fromNavGesture
                && responsiveState.mWindowStatus != 256
                && responsiveState.mWindowStatus != 240
                && responsiveState.mWindowStatus != 128
                && responsiveState.mWindowStatus != 64
                && responsiveState.mWindowStatus != 32
                && responsiveState.mWindowStatus != 16;
        // Pad with a navigation bar in status 16 or 1, excluding 256.
        boolean isPadNavkey = !(isNavGesture() && mRealNavigationBarHeight == 0)
                && responsiveState.mDeviceType == 2
                && responsiveState.mWindowStatus != 256
                && (responsiveState.getWindowStatus() == 16
                || responsiveState.getWindowStatus() == 1);
        if (VLogUtils.sIsDebugOn) {
            VLogUtils.d(TAG, "isFullPhoneNav:" + fromNavkey
                    + ",isPadNav:" + isPadNavkey + ",getLauncherTaskBarVisible:" + getLauncherTaskBarVisible(mContext));
        }
        if (mIsPadSplit) {
            boolean isPortrait = responsiveState.mOrientation == Configuration.ORIENTATION_PORTRAIT;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            if (isPortrait) {
                int defaultPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.origin_privacy_view_button_bottomMargin_pad_split_portrait_rom13_5);
                if (isNavGesture() && mRealNavigationBarHeight == 0) {
                    layoutParams.bottomMargin = defaultPaddingBottom;
                } else {
                    // Default 120 px with a 96 px bar gives 24 px; a 150 px bar gives 0, because
                    // the margin never goes negative.
                    layoutParams.bottomMargin = Math.max(defaultPaddingBottom - Math.max(mRealNavigationBarHeight, getBarHeight("navigation_bar_height")), 0);
                }
            } else {
                int defaultPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.origin_privacy_view_button_bottomMargin_pad_split_landscape_rom13_5);
                // Landscape pad splits always subtract the framework navigation bar dimension,
                // with a floor of 0.
                layoutParams.bottomMargin = Math.max(defaultPaddingBottom - getBarHeight("navigation_bar_height"), 0);
            }
            mButtonArea.setLayoutParams(layoutParams);
        } else if (fromNavkey || isPadNavkey) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            int defaultPaddingBottom = VPrivacyComplianceViewUtils.getButtonAreaMarginBottom(mContext);
            int bottomMargin = defaultPaddingBottom;
            // When the docked side is 2, the margin becomes the task bar height only if
            // edge-to-edge or navigation bar observing is on and the task bar is shown; otherwise
            // the default stays.
            if (getCurrentDockedSide() == 2) {
                if (mFollowEdgeToEdge || isObserverNavigationBar) {
                    if (mTaskBarShow) {
                        bottomMargin = getLauncherTaskbarHeight(mContext);
                    }
                }
            } else {
                bottomMargin = getButtonMarginBottom(defaultPaddingBottom);
            }
            VLogUtils.d(TAG, "layoutParams.bottomMargin fromNavkey:" + lp.bottomMargin + ",bottomMargin:" + bottomMargin);
            lp.bottomMargin = bottomMargin;
            mButtonArea.setLayoutParams(lp);
        }
        else if (mResponsiveState.mDeviceType != 2) {
            // Reads the stored mResponsiveState rather than the parameter. It applies only to
            // non-pad devices in gesture or full-window cases.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
            // The bar inset is used when it exceeds the default margin, then adjusted for task bar
            // and immersion.
            int bottomMargin = Math.max(mRealNavigationBarHeight, VPrivacyComplianceViewUtils.getButtonAreaMarginBottom(mContext));
            bottomMargin = getButtonMarginBottom(bottomMargin);
            VLogUtils.d(TAG, "layoutParams.bottomMargin fromNavGesture:" + layoutParams.bottomMargin + ",bottomMargin:" + bottomMargin);
            layoutParams.bottomMargin = bottomMargin;
            mButtonArea.setLayoutParams(layoutParams);
        }
    }

    /**
     * A pad counts as split only when isSplitCompat reports that the activity is embedded.
     */
    protected boolean isPadSplitLayout(ResponsiveState responsiveState) {
        return responsiveState.mDeviceType == 2 && isSplitCompat();
    }

    /**
     * Adjusts a margin for the bottom bars. With the task bar shown at 120 px and a 30 px offset
     * on a newer ROM, the result is 150; with mNotImmersion it becomes 150 - 120 = 30.
     */
    private int getButtonMarginBottom(int bottomMargin) {
        if (mTaskBarShow) {
            bottomMargin = getLauncherTaskbarHeight(mContext);
            // The offset and the immersion subtraction apply only when the docked side is not 2.
            if (getCurrentDockedSide() != 2) {
                bottomMargin = (mRomVersion >= 15.0f || VRomVersionUtils.isGreaterThanVos6_0(mContext)) ? bottomMargin + mLauncherTaskTopOffset : bottomMargin;
                if (mNotImmersion) {
                    bottomMargin = bottomMargin - getLauncherTaskbarHeight(mContext);
                }
            }
        } else {
            // Gesture navigation with no bar inset: domestic builds subtract only the IME inset
            // when not immersive; overseas builds subtract the framework bar height when the
            // gesture indicator is visible and the page is not immersive.
            if (isNavGesture() && mRealNavigationBarHeight == 0) { // 全面屏手势环境下 导航条高度为0
                if (!VReflectionUtils.isOverSeas()) { // 国内
                    bottomMargin = bottomMargin - (mNotImmersion ? mSystemBarBottom : 0);
                } else { // 海外
                    if (VPrivacyComplianceViewUtils.getNavigationIndicatorVisible(mContext)) { // 可以显示手势横条
                        int navigationBarHeight = Math.max(getBarHeight("navigation_bar_height"), 0);
                        if (mNotImmersion) {
                            bottomMargin = bottomMargin - navigationBarHeight;
                        }
                    }
                }
            } else {
                // With a visible navigation bar, the larger of the framework dimension and the
                // real inset is subtracted when not immersive.
                int navigationBarHeight = Math.max(getBarHeight("navigation_bar_height"), mRealNavigationBarHeight);
                if (mNotImmersion) {
                    bottomMargin = bottomMargin - navigationBarHeight;
                }
            }
        }
        return bottomMargin;

    }

    /**
     * Handles full-window, status 256 and pad split layouts: side paddings and barrier for
     * non-pads, then top margins, area margins scaled by layoutScale, button sizing and text
     * sizes.
     */
    protected void initParams(ResponsiveState responsiveState, float layoutScale, boolean fromTaskBarObserver) {
        if (responsiveState.mDeviceType != 2) {
            if (!fromTaskBarObserver) {
                if (notGridIndent()) {
                    int paddingSize = mCustomPageMargin == -1 ? mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5) : mCustomPageMargin;
                    mContentView.setPadding(paddingSize, 0, paddingSize, 0);
                }
            }
            // This path reads the barrier without a null check, so the layout must provide
            // empty_barrier.
            RelativeLayout.LayoutParams barrierLayoutParams = (RelativeLayout.LayoutParams) mEmptyBarrier.getLayoutParams();
            int defaultMarginSidePadding = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_content_margin_rom13_5);
            if (notGridIndent()) {
                int paddingSize = mCustomPageMargin == -1 ? defaultMarginSidePadding : mCustomPageMargin;
                barrierLayoutParams.setMarginStart(paddingSize);
                barrierLayoutParams.setMarginEnd(paddingSize);
            } else {
                barrierLayoutParams.setMarginStart(0);
                barrierLayoutParams.setMarginEnd(0);
            }
            barrierLayoutParams.width = -1;
            mEmptyBarrier.setLayoutParams(barrierLayoutParams);
        }

        if (mAutoLayout) {
            // The default display id is checked together with device type 16 to drop the status
            // bar gap.
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final int mDisplayId = windowManager.getDefaultDisplay().getDisplayId();
            //设置scroll view的top margin
            RelativeLayout.LayoutParams scrollViewLayout = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
            int scrollViewTopMargin = getBarHeight("status_bar_height");
            // Holds a resource id, not pixels; it is resolved with getDimensionPixelSize further
            // down.
            int appContentTopMargin = R.dimen.origin_privacy_view_content_topMargin_rom13_5;
             if(VReflectionUtils.isOverSeas()){
                 appContentTopMargin = R.dimen.origin_privacy_view_content_topMargin_vos7_0;
                 if(mOperationArea.getVisibility() == View.VISIBLE){
                     appContentTopMargin = R.dimen.origin_privacy_view_content_topMargin_with_operation_area_vos7_0;
                 }
             }
            //平板
            if (mResponsiveState.getDeviceType() == 2) {
                // Pads add a scaled scroll content margin to the status bar height.
                scrollViewTopMargin += (int) (mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_scroll_content_topMargin_rom13_5) * layoutScale);
            } else {
                //条子屏适配去掉statusBar间距
                if ((mDisplayId == 1 && responsiveState.mDeviceType == 16)
                        || scrollViewTopMargin >= mContext.getResources().getDimensionPixelSize(appContentTopMargin)) {
                    // Non-pads drop the scroll view margin when the display id is 1 with device
                    // type 16, or when the status bar alone reaches the app content target.
                    scrollViewTopMargin = 0;
                }
            }
            scrollViewLayout.topMargin = (int) (scrollViewTopMargin * mDefaultDensity / mDensity);
            mScrollView.setLayoutParams(scrollViewLayout);

            // The app content margin is the target minus the scroll view margin: a 300 px target
            // with a 90 px scroll margin gives 210 px before density rescaling.
            if (!(mDisplayId == 1 && responsiveState.mDeviceType == 16)) {
                int appContentTopMargin2 = mResponsiveState.getDeviceType() == 2 ?
                        mContext.getResources().getDimensionPixelSize(responsiveState.mOrientation == Configuration.ORIENTATION_PORTRAIT ?
                                R.dimen.origin_privacy_view_content_topMargin_pad_portrait_rom13_5 :
                                R.dimen.origin_privacy_view_content_topMargin_pad_landscape_rom13_5) :
                        mContext.getResources().getDimensionPixelSize(appContentTopMargin);
                appContentTopMargin2 -= scrollViewTopMargin;
                RelativeLayout.LayoutParams appContentLayout = (RelativeLayout.LayoutParams) mAppContent.getLayoutParams();
                appContentLayout.topMargin = (int) (appContentTopMargin2 * mDefaultDensity / mDensity);
                mAppContent.setLayoutParams(appContentLayout);
            }
        }

        RelativeLayout.LayoutParams operateLayout = (RelativeLayout.LayoutParams) mOperationArea.getLayoutParams();
        // Operation area top, app name top, scroll view bottom and button area bottom all come
        // from the utility helper and are multiplied by layoutScale.
        operateLayout.topMargin = (int) (VPrivacyComplianceViewUtils.getButtonAreaMarginTop(mContext) * layoutScale);
        mOperationArea.setLayoutParams(operateLayout);

        LinearLayout.LayoutParams appNameParams = (LinearLayout.LayoutParams) mAppName.getLayoutParams();
        appNameParams.topMargin = (int) (VPrivacyComplianceViewUtils.getAppNameMarginTop(mContext) * layoutScale);
        mAppName.setLayoutParams(appNameParams);
        // Both name views now share one LayoutParams object, so a later change to it affects both.
        mAppNameCenter.setLayoutParams(appNameParams);

        RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        scrollViewParams.bottomMargin = (int) (VPrivacyComplianceViewUtils.getScrollViewMarginBottom(mContext) * layoutScale);
        mScrollView.setLayoutParams(scrollViewParams);

        RelativeLayout.LayoutParams buttonAreaParams = (RelativeLayout.LayoutParams) mButtonArea.getLayoutParams();
        buttonAreaParams.bottomMargin = (int) (VPrivacyComplianceViewUtils.getButtonAreaMarginBottom(mContext) * layoutScale);
        int buttonParamsMarginSide = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_start_end_margin_rom13_5);
        // With the view's own margins, the button group aligns to the barrier. Side margins are
        // added only on domestic builds below ROM 15; otherwise the group spans the barrier width.
        if (notGridIndent()) {
            buttonAreaParams.addRule(RelativeLayout.ALIGN_START, R.id.empty_barrier);
            buttonAreaParams.addRule(RelativeLayout.ALIGN_END, R.id.empty_barrier);

            if (!VReflectionUtils.isOverSeas() && !(mRomVersion >= 15.0f)) { //海外和os6.0，按钮组统一按照全屏适配，间距满宽显示
                buttonAreaParams.setMarginStart(buttonParamsMarginSide);
                buttonAreaParams.setMarginEnd(buttonParamsMarginSide);
            }
            mButtonArea.setPadding(0, mButtonArea.getPaddingTop(), 0, mButtonArea.getPaddingBottom());
        } else {
            buttonAreaParams.removeRule(RelativeLayout.ALIGN_START);
            buttonAreaParams.removeRule(RelativeLayout.ALIGN_END);
            buttonAreaParams.setMarginStart(0);
            buttonAreaParams.setMarginEnd(0);
        }
        mButtonArea.setLayoutParams(buttonAreaParams);

        // Pads enforce a minimum height on the button area; both buttons always get a
        // device-dependent minimum height.
        if (responsiveState.mDeviceType == 2) {
            int buttonMinHeight = mContext.getResources().getDimensionPixelSize(R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5);
            mButtonArea.setMinimumHeight(buttonMinHeight);
        }
        mPositiveButton.setMinHeight(VPrivacyComplianceViewUtils.getButtonAreaMinHeight(mContext, responsiveState.mDeviceType == 2));
        mNegativeButton.setMinHeight(VPrivacyComplianceViewUtils.getButtonAreaMinHeight(mContext, responsiveState.mDeviceType == 2));

        // rightMargin on the negative button sets the gap between the two buttons.
        LinearLayout.LayoutParams positiveButtonParams = (LinearLayout.LayoutParams) mNegativeButton.getLayoutParams();
        positiveButtonParams.rightMargin = VPrivacyComplianceViewUtils.getButtonMarginEnd(mContext);
        mNegativeButton.setLayoutParams(positiveButtonParams);

        //应用名称size修正
        if (!isAdapterTextSize) {
            // When text should not follow the user's font size, the font scale is saved and forced
            // to 1.0 on the shared configuration so that the sp dimensions below resolve unscaled;
            // for example, scale 1.3 is saved and dimensions are read at 1.0.
            Configuration convertConfiguration = mContext.getResources().getConfiguration();
            mDefaultResources = getResources();
            mSystemFontScale = convertConfiguration.fontScale;
            if (convertConfiguration.fontScale != 1.0f) {
                convertConfiguration.fontScale = 1.0f;
                mDefaultResources.updateConfiguration(convertConfiguration, mDefaultResources.getDisplayMetrics());
            }
        }
        // Name and slogan sizes come from mDefaultResources, which is the same Resources as
        // getResources() but read while the scale is forced.
        mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (isAdapterTextSize ? getResources() : mDefaultResources).getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        mAppNameCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (isAdapterTextSize ? getResources() : mDefaultResources).getDimension(R.dimen.origin_privacy_view_appName_text_size_rom13_5));
        mAppSlogan.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (isAdapterTextSize ? getResources() : mDefaultResources).getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));
        mAppSloganCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (isAdapterTextSize ? getResources() : mDefaultResources).getDimension(R.dimen.origin_privacy_view_appSlogan_text_size_rom13_5));

        // Puts the saved font scale back, so other views see the user's setting again.
        if (!isAdapterTextSize) {
            Configuration convertConfiguration = mContext.getResources().getConfiguration();
            mDefaultResources = getResources();
            if (convertConfiguration.fontScale == 1.0f) {
                convertConfiguration.fontScale = mSystemFontScale;
                mDefaultResources.updateConfiguration(convertConfiguration, mDefaultResources.getDisplayMetrics());
            }
        }
        //隐私声明 size修正
        mPrivacyState.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.origin_privacy_view_private_state_text_size_rom13_5));
    }

    /**
     * Plays the launch animation once per process unless always-animate is on; the smallest width
     * of 225 dp skips to the final state. It logs the call stack at error level on every call.
     */
    @Override
    public void startAnimation() {
        VLogUtils.e(TAG, "startAnimation-isFirstStart:" + isFirstStart + "mRealSmallWidth:" + mRealSmallWidth, new Exception());
        //非条子屏弹簧动画
        if (isFirstStart && mRealSmallWidth != 225) {
            // With mAlwaysStartAnimation the shared flag stays true, so every later call animates
            // again.
            if (!mAlwaysStartAnimation) {
                isFirstStart = false;
            }
            mStartAnimSet = new AnimatorSet();
            //拿到被压缩后的更新后的位置
            int mAppContentPositions[] = {0, 0};
            int[] mAppCenterPositions = {0, 0};
            // Positions are read from the current layout, so this must be called after the views
            // have been laid out.
            mAppContent.getLocationOnScreen(mAppContentPositions);
            mAppCenter.getLocationOnScreen(mAppCenterPositions);
            // If the app content top is at 300 px and the centered block at 900 px, translateY is
            // -600, moving the centered block up 600 px.
            float translateY = mAppContentPositions[1] - mAppCenterPositions[1]; //移动回动画距离
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "startAnimation mAppContentPosition=" + mAppContentPositions[1]
                        + ",mAppCenterPosition=" + mAppCenterPositions[1] + ",translationY=" + translateY);
                VLogUtils.d(TAG, "startAnimation mAppContent topMargin=" + ((RelativeLayout.LayoutParams) mAppContent.getLayoutParams()).topMargin);
            }

            ValueAnimator recoveryAnim = ValueAnimator.ofFloat(0, translateY);
            recoveryAnim.setInterpolator(new PathInterpolator(0.28f, 0.4f, 0.2f, 1.0f));
            recoveryAnim.setDuration(400);
            recoveryAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAppCenter.setTranslationY((float) animation.getAnimatedValue());
                }
            });
            // At the end the real content replaces the centered copy and accessibility focus is
            // moved to the custom or app content. Alphas are forced to 1 in case the fades did not
            // finish.
            recoveryAnim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Sets the static flag, which makes the focus handler of any instance resend
                    // the accessibility event from then on.
                    mAnimationEnd = true;
                    mAppContent.setVisibility(VISIBLE);
                    mAppCenter.setVisibility(View.GONE);
                    if (mAppCustomContent.getVisibility() == VISIBLE) {
                        mAppCustomContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                        if (!VStringUtils.isEmpty(mAppCustomDescription)) {
                            mAppCustomContent.setContentDescription(mAppCustomDescription);
                        }
                    } else {
                        mAccessAppContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                    if (mPrivacyContent.getAlpha() != 1)
                        mPrivacyContent.setAlpha(1);
                    if (mButtonArea.getAlpha() != 1)
                        mButtonArea.setAlpha(1);
                    if (mOperationArea.getAlpha() != 1)
                        mOperationArea.setAlpha(1);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // The three fades run from 0 to 1 over 400 ms with a symmetric ease curve.
            ObjectAnimator ObjecatorPrivateContent = ObjectAnimator.ofFloat(mPrivacyContent, "alpha", 0f, 1f).setDuration(400);
            ObjectAnimator ObjecatorButton = ObjectAnimator.ofFloat(mButtonArea, "alpha", 0f, 1f).setDuration(400);
            ObjectAnimator ObjecatorOperate = ObjectAnimator.ofFloat(mOperationArea, "alpha", 0f, 1f).setDuration(400);
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
            ObjecatorPrivateContent.setInterpolator(pathInterpolator);
            ObjecatorButton.setInterpolator(pathInterpolator);
            ObjecatorOperate.setInterpolator(pathInterpolator);
            // After a 300 ms delay, the slide and the three fades start together.
            mStartAnimSet.setStartDelay(300);
            mStartAnimSet.play(recoveryAnim).with(ObjecatorPrivateContent).with(ObjecatorButton).with(ObjecatorOperate);
            mStartAnimSet.start();
        } else if (mRealSmallWidth == 225) {
            mAppContent.setVisibility(VISIBLE);
            mAppCenter.setVisibility(View.GONE);
            mButtonArea.setAlpha(1);
            mPrivacyContent.setAlpha(1);
            mOperationArea.setAlpha(1);
            if (mAppCustomContent.getVisibility() == VISIBLE) {
                mAppCustomContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                if (!VStringUtils.isEmpty(mAppCustomDescription)) {
                    mAppCustomContent.setContentDescription(mAppCustomDescription);
                }
            } else {
                mAccessAppContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }
    }

    /**
     * end() jumps a running set to its final values and fires onAnimationEnd, so the layout swap
     * still happens.
     */
    @Override
    public void releaseAnimation() {
        if (mStartAnimSet != null) {
            mStartAnimSet.end();
        }
    }

    /**
     * Static, shared by all instances; only set, to true, when a launch animation ends.
     */
    private static boolean mAnimationEnd = false;

    /**
     * When focus is gained after an animation has ended, accessibility focus is set again. Every
     * focus gain also schedules a task bar re-check 100 ms later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && mAnimationEnd) {
            if (mAppCustomContent.getVisibility() == VISIBLE) {
                mAppCustomContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                if (!VStringUtils.isEmpty(mAppCustomDescription)) {
                    mAppCustomContent.setContentDescription(mAppCustomDescription);
                }
            } else {
                mAccessAppContent.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }
        if (hasWindowFocus) {
            // Re-reads task bar visibility after the window settles and re-lays out as a task bar
            // change, without re-applying content side paddings.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTaskBarShow = getLauncherTaskBarVisible(mContext);
                    handleViewParams(mResponsiveState, true);
                    VLogUtils.d(TAG, " in onWindowFocusChanged taskBarShow = " + mTaskBarShow);
                }
            }, 100);
        }
    }


    /**
     * Colors are re-read from resources only when auto night mode was enabled with a positive
     * mode.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //配置项修改时需要同步修改BaseStateManager内配置项
        mBaseStateManager.afterConfigurationChanged(newConfig);
        if (shouldAutoUpdateColor) {
            mRootView.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            mAppName.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_name_color_rom13_5));
            mAppSlogan.setTextColor(getResources().getColor(R.color.origin_privacy_view_app_slogan_color_rom13_5));
            mPrivacyState.setTextColor(getResources().getColor(R.color.origin_privacy_view_state_color_rom13_5));
            mButtonArea.setBackgroundColor(getResources().getColor(R.color.origin_privacy_view_background_color_rom13_5));
            mNegativeButton.setStrokeColor(getResources().getColor(R.color.origin_privacy_view_negative_button_color_rom13_5));
        }
    }

    /**
     * Kept for callers using the old name; it only calls setFollowSystemColor.
     */
    @Override
    @Deprecated
    public void enableFollowSystemColor(boolean isFollow) {
        setFollowSystemColor(isFollow);
    }

    /**
     * The positive button always follows the system color setting. The negative button follows it
     * only on overseas builds, matching init, and the statement text gets the same flag.
     */
    @Override
    public void setFollowSystemColor(boolean isFollow) {
        VLogUtils.d(TAG, "enableFollowSystemColor : " + isFollow);
        mEnableFollowColor = isFollow;
        if (mPositiveButton != null) {
            mPositiveButton.setFollowColor(isFollow);
        }
        if (VReflectionUtils.isOverSeas()) {
            mNegativeButton.setFollowColor(isFollow);
        }
        if (mPrivacyState != null && mPrivacyState instanceof ClickableSpanTextView) {
            ((ClickableSpanTextView) mPrivacyState).enableFollowSystemColor(isFollow);
        }
    }

    /**
     * Re-lays out immediately. For the domestic style this needs a bound responsive state, because
     * handleViewParams reads it directly.
     */
    public void setCustomPageMargin(int marginPx) {
        mCustomPageMargin = marginPx;
        handleViewParams(mResponsiveState);
    }

    /**
     * Forwards the indent only to containers that implement IGridContainer; their grid listeners
     * then update mIsGridIndent and the layout.
     */
    public void setGridIndent(boolean indent) {
        if (mContentView instanceof IGridContainer) {
            ((IGridContainer) mContentView).setGridIndent(indent);
        }
        if (mButtonArea instanceof IGridContainer) {
            ((IGridContainer) mButtonArea).setGridIndent(indent);
        }
        if (mAppCenter instanceof IGridContainer) {
            ((IGridContainer) mAppCenter).setGridIndent(indent);
        }
    }

    /**
     * Read only by refreshMarginBottom, to include landscape left-right splits.
     */
    public void setNeedCheckBottom(boolean needCheckBottom) {
        this.mNeedCheckBottom = needCheckBottom;
    }


    public void setFollowEdgeToEdge(boolean followEdgeToEdge) {
        mFollowEdgeToEdge = followEdgeToEdge;
    }

    /**
     * Takes effect on the next layout pass; the margins already applied stay until then.
     */
    public void setAutoLayout(boolean autoLayout) {
        this.mAutoLayout = autoLayout;
    }

    /**
     * Read when the view is detached.
     */
    public void setForceStartAnimation(boolean forceStartAnimation) {
        mForceStartAnimation = forceStartAnimation;
    }

    /**
     * 始终播放动画
     *
     * @param alwaysStartAnimation
     */
    public void setAlwaysStartAnimation(boolean alwaysStartAnimation) {
        // Keeps isFirstStart true after each animated run.
        this.mAlwaysStartAnimation = alwaysStartAnimation;
    }

    /**
     * Only stores the flag; the layout code in this class never reads it.
     */
    @Override
    public void setLayoutNoLimits(boolean noLimits) {
        this.mIsLayoutNoLimits = noLimits;
    }

    /**
     * 更新隐私摘要内容是否可以点击空白区域触发跳转事件
     *
     * @param can true：允许，false：不允许
     */
    public void setCanTouchBlankArea(boolean can) {
        // Passed on only when the statement view is a ClickableSpanTextView.
        if (mPrivacyState instanceof ClickableSpanTextView) {
            ((ClickableSpanTextView) mPrivacyState).setCanTouchBlankArea(can);
        }
    }

    /**
     * Reads the initial density of the default display through reflection on WindowManagerGlobal:
     * 480 dpi gives 480 / 160 = 3.0. A result of 0 or any exception returns the current
     * mDefaultDensity.
     */
    private float getDefaultDisplayDensity() {
        try {
            Class clazz = Class.forName("android.view.WindowManagerGlobal");
            Method mGetWindowManagerService = clazz.getMethod("getWindowManagerService");
            mGetWindowManagerService.setAccessible(true);
            // getWindowManagerService is static, so the receiver argument is ignored.
            Object mWindowManager = mGetWindowManagerService.invoke(clazz);

            Method method = mWindowManager.getClass().getMethod("getInitialDisplayDensity", int.class);
            method.setAccessible(true);
            int density = (int) method.invoke(mWindowManager, Display.DEFAULT_DISPLAY);
            if (density == 0) {
                return mDefaultDensity;
            }
            return density / (float) DisplayMetrics.DENSITY_DEFAULT;
        } catch (Exception e) {
            VLogUtils.e(TAG, "getDefaultDisplayDensity," + e);
        }
        return mDefaultDensity;
    }

    @Override
    public BaseStateManager getBaseStateManager() {
        return mBaseStateManager;
    }

    @Override
    public TextView getAppName() {
        return mAppName;
    }

    @Override
    public TextView getAppSlogan() {
        return mAppSlogan;
    }

    @Override
    public TextView getAppNameCenter() {
        return mAppNameCenter;
    }

    @Override
    public TextView getAppSloganCenter() {
        return mAppSloganCenter;
    }

    @Override
    public TextView getPrivacyStateView() {
        return mPrivacyState;
    }

    @Override
    public VButton getNegativeButton() {
        return mNegativeButton;
    }

    @Override
    public VButton getPositiveButton() {
        return mPositiveButton;
    }

    @Override
    public ScrollView getScrollView() {
        return mScrollView;
    }

    @Override
    public LinearLayout getAppContent() {
        return mAppContent;
    }

    @Override
    public LinearLayout getButtonArea() {
        return mButtonArea;
    }

    @Override
    public ImageView getAppImg() {
        return mAppImg;
    }

    @Override
    public ImageView getAppImgCenter() {
        return mAppImgCenter;
    }

    @Override
    public LinearLayout getAppCustomContent() {
        return mAppCustomContent;
    }

    @Override
    public LinearLayout getAppCustomContentCenter() {
        return mAppCustomContentCenter;
    }

    /**
     * Docked side value 2 changes how initButtonParams, getButtonMarginBottom and
     * refreshMarginBottom treat the task bar.
     */
    public int getCurrentDockedSide() {
        return VDisplayUtils.getCurrentDockedSide(mContext);
    }

    public void setObserverTaskBar(boolean observerTaskBar) {
        isObserverGlobalTaskBar = observerTaskBar;
    }

    /**
     * Settings.System.getInt without a default throws when the key is missing. Overseas builds at
     * ROM 7.0 or below then use 48dp, and all others use 0.
     */
    public int getLauncherTaskbarHeight(Context context) {
        int height = 0;
        try {
            height = Settings.System.getInt(context.getContentResolver(), KEY_TASK_BAR_HEIGHT_FOR_OTHERS);
        } catch (Exception e) {
            // 海外7.0以下返回固定值
            if (VReflectionUtils.isOverSeas() && VRomVersionUtils.getMergedRomVersion(mContext) <= 7.0f) {
                height = (int) VResUtils.dp2Px(48);
            }
        }
        return height;
    }

    /**
     * Domestic style 16 on a device that is not foldable always reports no task bar. Otherwise the
     * setting must be exactly 1.
     */
    public boolean getLauncherTaskBarVisible(Context context) {
        try {
            if (VRomVersionUtils.isDomesticStyle16(context) && !VDeviceUtils.isFold()) {
                return false;
            }
            int nSystemHasTaskbar = Settings.System.getInt(context.getContentResolver(), KEY_TASK_BAR_VISIBLE_FOR_OTHERS);
            return nSystemHasTaskbar == 1;
        } catch (Throwable e) {
            // If the System read throws, Settings.Secure.getIntForUser is called by reflection for
            // user 0 with default 0; a null or failed result also unboxes to 0, meaning hidden.
            int status = VStringUtils.safeUnboxInteger(VReflectionUtils.invokeStaticMethod(
                    Settings.Secure.class.getName(), "getIntForUser",
                    new Class[]{ContentResolver.class, String.class, int.class, int.class},
                    new Object[]{context.getContentResolver(), KEY_TASK_BAR_VISIBLE_FOR_OTHERS, 0, 0}), 0);
            return status == 1;
        }
    }

    /**
     * Looks up a framework dimension by name in the android package; it returns 0 when the context
     * or the identifier is missing.
     */
    protected int getBarHeight(String barName) {
        Resources resources = null;
        if (mContext != null) {
            resources = mContext.getResources();
        }
        if (resources != null) {
            int resourceId = resources.getIdentifier(barName,
                    "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * Subclasses can supply another layout, but it must contain every id that init looks up with
     * the expected view types.
     */
    protected int getPrivacyComplianceLayout() {
        return R.layout.torviria_layout_privacycompliance_rom14;
    }

    /**
     * Defaults to gesture navigation: only a readable value of 0 means otherwise, and a read
     * failure keeps true.
     */
    protected boolean isNavGesture() {
        boolean isNavGesture = true;
        try {
            if (Settings.Secure.getInt(mContext.getContentResolver(), "navigation_gesture_on") == 0) {
                isNavGesture = false;
            }
        } catch (Exception e) {
            VLogUtils.e("isNavGesture error=" + e);
        }
        VLogUtils.d(TAG, "isNavGesture hasNavGesture=" + isNavGesture);
        return isNavGesture;
    }

    /**
     * Inflates the page with the themed context, finds every view, applies style-dependent text
     * weights, strokes and sizes, wires the button clicks to the listener, and for the domestic
     * style installs grid and insets listeners.
     */
    protected void init() {
        VLogUtils.d(TAG, "init");
        // The overseas or domestic theme wraps the context so the inflated views resolve theme
        // attributes from it.
        Context contextThemeWrapper = getContextThemeWrapper(mContext);
        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);
        //添加布局
        View view = inflater.inflate(getPrivacyComplianceLayout(), null);
        // The inflated page fills this FrameLayout.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRootView = (RelativeLayout) view.findViewById(R.id.privacy_compliance_root);
        mContentView = (RelativeLayout) view.findViewById(R.id.privacy_compliance_content);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollerContent);
        mAppContent = (LinearLayout) view.findViewById(R.id.appContent);
        mAppIcon = (ImageView) view.findViewById(R.id.appIcon);
        mAppName = (TextView) view.findViewById(R.id.appName);
        mAppSlogan = (TextView) view.findViewById(R.id.appSlogan);
        mOperationArea = (ViewGroup) view.findViewById(R.id.operationArea);
        mPrivacyContent = (ViewGroup) view.findViewById(R.id.privacyContent);
        mPrivacyState = (ClickableSpanTextView) view.findViewById(R.id.privacyState);
        mCheckboxArea = (LinearLayout) view.findViewById(R.id.checkboxArea);
        mButtonArea = (LinearLayout) view.findViewById(R.id.buttonArea);
        mNegativeButton = (VButton) view.findViewById(R.id.negativeButton);
        mPositiveButton = (VButton) view.findViewById(R.id.positiveButton);

        mAppCenter = (LinearLayout) view.findViewById(R.id.appCenter);
        mAppIconCenter = (ImageView) view.findViewById(R.id.appIconCenter);
        mAppNameCenter = (TextView) view.findViewById(R.id.appNameCenter);
        mAppSloganCenter = (TextView) view.findViewById(R.id.appSloganCenter);
        mPrivacyStateContent = (LinearLayout) view.findViewById(R.id.privacyStateContent);

        //无障碍化处理
        mAccessAppContent = view.findViewById(R.id.accessibility_app_content);

        // Invisible barrier whose width and margins set the button group width through ALIGN_START
        // and ALIGN_END rules.
        mEmptyBarrier = (TextView) view.findViewById(R.id.empty_barrier);

        mAppImg = (ImageView) view.findViewById(R.id.appImag);
        mAppImgCenter = (ImageView) view.findViewById(R.id.appImagCenter);
        mAppCustomContent = (LinearLayout) view.findViewById(R.id.appCustomContent);
        mAppCustomContentCenter = (LinearLayout) view.findViewById(R.id.appCustomContentCenter);

        mLauncherBottomSpaceNavigationbar = view.findViewById(R.id.bottom_space_navigationbar);

        //添加默认颜色自动适配，可自定义设置
        mPositiveButton.setFollowColor(mEnableFollowColor);
        // mEnableFollowColor is always true at this point, because setFollowSystemColor can only
        // run after construction.
        mPositiveButton.setFollowFillet(mEnableFollowColor);
        mNegativeButton.setFollowFillet(mEnableFollowColor);
        //mNegativeButton仅海外跟随系统色
        mNegativeButton.setFollowColor(VReflectionUtils.isOverSeas() && mEnableFollowColor);

        //可自定义文字粗细
        if (mIsDomesticStyle) {
            // The weights are applied only for the domestic style; overseas builds under it also
            // include font padding on the name and slogan texts.
            VTextWeightUtils.setTextWeightCustom(mAppName, 70);
            VTextWeightUtils.setTextWeightCustom(mAppSlogan, 60);
            VTextWeightUtils.setTextWeightCustom(mPrivacyState, 60);
            VTextWeightUtils.setTextWeightCustom(mAppNameCenter, 70);
            VTextWeightUtils.setTextWeightCustom(mAppSloganCenter, 60);
            mNegativeButton.setStrokeColor(getResources().getColor(R.color.origin_privacy_view_negative_button_color_rom13_5));

            if (VReflectionUtils.isOverSeas()) {
                mAppName.setIncludeFontPadding(true);
                mAppSlogan.setIncludeFontPadding(true);
                mAppNameCenter.setIncludeFontPadding(true);
                mAppSloganCenter.setIncludeFontPadding(true);
            }
        }

        // Clicks are ignored while no listener is registered.
        mNegativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrivacyComplianceViewClickListener != null) {
                    mPrivacyComplianceViewClickListener.onNegativeButtonClick();
                }
            }
        });

        mPositiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPrivacyComplianceViewClickListener != null) {
                    mPrivacyComplianceViewClickListener.onPositiveButtonClick();
                }

            }
        });

        // Grid indent listeners go on the content, the button area and the centered block, but
        // only when they implement IGridContainer.
        if(mIsDomesticStyle) {
            setGridIndentListener(mContentView);
            setGridIndentListener(mButtonArea);
            setGridIndentListener(mAppCenter);

            // ROM versions below 13 get thin strokes, 15dp text and a lighter weight on both
            // buttons, and a minimum button area width.
            if (VRomVersionUtils.getMergedRomVersion(mContext) < 13) {
                mButtonArea.setMinimumWidth(VPixelUtils.dp2Px(40));
                mPositiveButton.setStrokeColor(Color.parseColor("#456FFF"));
                mPositiveButton.setStrokeWidth(VPixelUtils.dp2Px(1));
                mPositiveButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                VTextWeightUtils.setTextWeightCustom(mPositiveButton.getButtonTextView(), 40);
                mNegativeButton.setStrokeColor(Color.parseColor("#456FFF"));
                mNegativeButton.setStrokeWidth(VPixelUtils.dp2Px(1));
                mNegativeButton.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                VTextWeightUtils.setTextWeightCustom(mNegativeButton.getButtonTextView(), 40);
            } else {
                // From ROM 13, non-pad devices get 16sp bold button text. Domestic builds get 3dp
                // strokes, and font level 7 adds font padding to the name and slogan.
                if (!VDeviceUtils.isPad()) {
                    mNegativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    mPositiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    VTextWeightUtils.setTextWeightCustom(mPositiveButton.getButtonTextView(), 70);
                    VTextWeightUtils.setTextWeightCustom(mNegativeButton.getButtonTextView(), 70);
                }

                if (!VReflectionUtils.isOverSeas()) {
                    mPositiveButton.setStrokeWidth(VPixelUtils.dp2Px(3));
                    mNegativeButton.setStrokeWidth(VPixelUtils.dp2Px(3));
                    boolean openFontAdaption = VFontSizeLimitUtils.getCurFontLevel(mContext) == 7;
                    if (openFontAdaption) {
                        mAppName.setIncludeFontPadding(true);
                        mAppNameCenter.setIncludeFontPadding(true);
                        mAppSlogan.setIncludeFontPadding(true);
                        mAppSloganCenter.setIncludeFontPadding(true);
                    }
                }
            }
        }
        // The scroll style is applied first; after that, overscroll effects show only when the
        // content is taller than the view.
        ScrollHelper.applyScrollStyle(mContext, mScrollView, true);
        mScrollView.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        //显示边缘滚动条
        if (mScrollView instanceof VFastScrollView) {
            ((VFastScrollView) mScrollView).setScrollBarEnabled(true);
            // Posted so that the scroll bar is shown after the view has been laid out.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    ((VFastScrollView) mScrollView).setScrollBarShow(true);
                }
            });
        }
        // On each insets dispatch the system bar and IME bottoms are stored and the button margin
        // is recomputed, as long as a responsive state already exists.
        if(mIsDomesticStyle) {
            ViewCompat.setOnApplyWindowInsetsListener(this, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    Insets in = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    Insets im = insets.getInsets(WindowInsetsCompat.Type.ime());
                    mRealNavigationBarHeight = in.bottom;
                    mSystemBarBottom = im.bottom;
                    VLogUtils.d(TAG, "onApplyWindowInsets:" + mRealNavigationBarHeight);
                    if (mResponsiveState != null) {
                        initButtonParams(mResponsiveState, false);
                    }
                    // Insets are returned as they are, so child views still receive them.
                    return insets;
                }
            });
        }
    }


    protected Context getContextThemeWrapper(Context context) {
        int theme = R.style.VPrivacyComplianceViewDomestic;
        if (VReflectionUtils.isOverSeas()){
            theme = R.style.VPrivacyComplianceViewOverseas;
        }
        return new ContextThemeWrapper(context, theme);
    }

    /**
     * Static cache of a reflective Method, set on first successful lookup and reused by later
     * calls instead of being looked up again.
     */
    protected static Method sIsEmbeddingMethod;

    /**
     * Reflectively calls an Activity method on the context; any failure, including a context that
     * is not an Activity, gives false.
     */
    private boolean canBeBreak() {
        boolean result = false;
        try {
            if (sIsEmbeddingMethod == null) {
                sIsEmbeddingMethod = Class.forName("android.app.Activity").getDeclaredMethod("canBeBreak");
                sIsEmbeddingMethod.setAccessible(true);
            }
            result = (Boolean) sIsEmbeddingMethod.invoke(getContext());
        } catch (Exception e) {
            VLogUtils.d(TAG, "method canBeBreak exception:" + e.getMessage());
        }

        return result;
    }

    /**
     * On API 33 and above, asks the window extensions SplitController whether the context's
     * activity is embedded; any failure gives false. Older versions fall back to canBeBreak.
     */
    private boolean isSplitCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean result = false;
            try {
                Object splitController = Class.forName("androidx.window.extensions.embedding.SplitController")
                        .getDeclaredMethod("getInstance")
                        .invoke(null);

                if (splitController != null) {
                    if (sIsEmbeddingMethod == null) {
                        sIsEmbeddingMethod = splitController.getClass().getDeclaredMethod("isActivityEmbedded", Activity.class);
                        sIsEmbeddingMethod.setAccessible(true);
                    }

                    result = (Boolean)sIsEmbeddingMethod.invoke(splitController, getContext());
                }
            } catch (Exception e) {
                VLogUtils.d(TAG, "isSplitCompatException:" + e.getMessage());
            }

            return result;
        }

        return canBeBreak();
    }

    /**
     * Only a content view that implements IGridContainer can report system indent support;
     * otherwise the answer is false.
     */
    private boolean isSystemSupportIndent(){
        boolean result = false;
        if(mContentView instanceof IGridContainer){
            result = ((IGridContainer)mContentView).isSystemIndentSupport();
        }
        VLogUtils.d(TAG,"isSystemSupportIndent="+result);
        return result;
    }

    /**
     * True means the view applies its own side margins. That holds below ROM 15, without system
     * indent support, with indent off, in landscape on device types 4 or 1, or when a custom
     * margin is set. Only the default margin with working grid indent gives false.
     */
    private boolean notGridIndent() {
        boolean result = false;
        do {
            if(mRomVersion < 15){
                result = true;
                break;
            }
            if (!isSystemSupportIndent()){
                result = true;
                break;
            }
            if(!mIsGridIndent){
                result = true;
                break;
            }

            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && mResponsiveState != null
                    && (mResponsiveState.mDeviceType == 4
                    || mResponsiveState.mDeviceType == 1)){
                result = true;
                break;
            }
            if(mCustomPageMargin==-1){
                result = false;
                break;
            }

            result = true;
        }while (false);
        VLogUtils.d(TAG,"notGridIndent="+result+",");
        return result;
    }

    /**
     * Both the layout-fullscreen and layout-stable flags must be set. Without an activity, the
     * flags come from the root layout's window.
     */
    private boolean isSystemUiFitStatusbar() {
        Activity activityFromContext = VViewUtils.getActivityFromContext(mContext);
        int systemUiVisibility = activityFromContext == null
                ? getRootView().getWindowSystemUiVisibility()
                : activityFromContext.getWindow().getDecorView().getSystemUiVisibility();
        return VStringUtils.hasFlag(systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) && VStringUtils.hasFlag(systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Sizes the bottom spacer. The argument is compared with window status values. Gesture with a
     * bar inset, no navigation bar observing, or status 256 take the edge-to-edge path; otherwise
     * the height is reserved in portrait or, when checking is on, in landscape left-right splits.
     */
    protected void refreshMarginBottom(int visibility) {
        VLogUtils.d(TAG, "refreshMarginBottom isObserverNavigationBar=" + isObserverNavigationBar
                +",isNavGesture:"+isNavGesture()+",windowStatus:"+visibility);
        int navigationBarHeight = 0;
        boolean isNavGesture = isNavGesture();
        if((isNavGesture && mRealNavigationBarHeight != 0) || !isObserverNavigationBar
                || visibility == 256){
            if (VLogUtils.sIsDebugOn) {
                VLogUtils.d(TAG, "mFollowEdgeToEdge:" + mFollowEdgeToEdge + "," + mRealNavigationBarHeight);
            }
            // These statuses never reserve edge-to-edge height.
            boolean isFullScreenStatus = mResponsiveState.mWindowStatus == 240
                    || mResponsiveState.mWindowStatus == 128
                    || mResponsiveState.mWindowStatus == 64
                    || mResponsiveState.mWindowStatus == 32
                    || mResponsiveState.mWindowStatus == 16;
            // Edge-to-edge height is reserved only when every condition holds: edge-to-edge on, a
            // newer ROM or immersive fullscreen, a visible bar, not status 256, no task bar, not
            // full-screen status and docked side not 2.
            if(mFollowEdgeToEdge
                    && (mRomVersion >= 15.0f || VRomVersionUtils.isGreaterThanVos6_0(mContext) || !VDeviceUtils.isVivoPhone() || isImmersiveFullscreen)
                    && (!isNavGesture() || mRealNavigationBarHeight != 0)
                    && visibility != 256
                    && !mTaskBarShow
                    && !isFullScreenStatus
                    && getCurrentDockedSide() != 2) {
                navigationBarHeight = Math.max(mRealNavigationBarHeight,getBarHeight("navigation_bar_height"));
                VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar, navigationBarHeight);
            }else{
                VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar,0);
            }
            return;
        }
        boolean isInMultiWindowMode = VDeviceUtils.isInMultiWindowMode(VViewUtils.getActivityFromContext(mContext));
        boolean screenOriatationPortrait = VDisplayUtils.isScreenOrientationPortrait(mContext);
        boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Statuses 8 and 4 count as portrait even when the screen check says otherwise.
        screenOriatationPortrait = screenOriatationPortrait || visibility == 8 || visibility == 4;
        VLogUtils.d(TAG, "refreshMarginBottom screenOriatationPortrait=" + screenOriatationPortrait);
        boolean needRefreshMarginBottom = false;
        // Without mNeedCheckBottom only portrait reserves height; with it, landscape statuses 128,
        // 32 and 64 also do.
        if(screenOriatationPortrait || !mNeedCheckBottom){
            needRefreshMarginBottom = screenOriatationPortrait;
        }else {
            needRefreshMarginBottom = screenOriatationPortrait || isLandscape && (visibility == 128
                    || visibility == 32
                    || visibility == 64);
        }
        if(needRefreshMarginBottom){
            navigationBarHeight = Math.max(mRealNavigationBarHeight,getBarHeight("navigation_bar_height"));
            VLogUtils.d(TAG, "refreshMarginBottom navigationBarHeight=" + navigationBarHeight);
        }
        VLogUtils.d(TAG, "navigationBarHeight:" + navigationBarHeight);
        VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar, navigationBarHeight);

        // 分屏时若占位视图未处于屏幕底部附近，则清除底部间距
        if (isInMultiWindowMode) {
            // In multi-window mode a one-shot layout listener checks the spacer position: with a
            // 2400 px display, a top above 1920 px means the window does not reach the bottom, so
            // the height is cleared.
            ViewTreeObserver vto = mLauncherBottomSpaceNavigationbar.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    mLauncherBottomSpaceNavigationbar.getLocationOnScreen(location);
                    VLogUtils.d(TAG, "refreshMarginBottom getLocationOnScreen=" + location[1]);
                    if (location[1] < mDisplayHeight * 0.8) {
                        VLogUtils.d(TAG, "reset navigationBarHeight MarginBottom");
                        VViewUtils.setHeight(mLauncherBottomSpaceNavigationbar,0);
                    }
                    // Removed after the first call so the check runs once per refresh.
                    mLauncherBottomSpaceNavigationbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Read by getButtonMarginBottom on the next layout pass.
     */
    public void setNotImmersion(boolean isFitOC) {
        mNotImmersion = isFitOC;
    }

    @Deprecated
    public void setFitImmersion(boolean isFitOC) {
        mIsImmersion = isFitOC;
    }

    /**
     * Read by initButtonParams and refreshMarginBottom on their next run.
     */
    @Override
    public void setObserverNavigationBar(boolean observerNavigationBar) {
        isObserverNavigationBar = observerNavigationBar;
    }

    /**
     * The listener stores the new indent, re-lays out when a state exists, and returns true when
     * grid indent takes effect, that is, when notGridIndent is false.
     */
    private void setGridIndentListener(View gridIndentContainer) {
        if(gridIndentContainer instanceof IGridContainer){
            ((IGridContainer)gridIndentContainer).setGridIndentListener(new IGridChangeListener() {
                @Override
                public boolean onGridChanged(int index, boolean gridIndent) {
                    mIsGridIndent = gridIndent;
                    if(mResponsiveState!=null) {
                        handleViewParams(mResponsiveState);
                    }
                    return !notGridIndent();
                }
            });
        }
    }

}
