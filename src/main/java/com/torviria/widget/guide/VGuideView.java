/*
 * Builds a full-screen guide overlay: a tinted or blurred mask with an animated Lottie icon and a
 * hint text, placed on top of a content container and faded in and out. The Builder creates the
 * view at once and writes straight into its fields. The container from setMaskActivity or
 * setMaskContainer must be set before show, and setStationaryBlur must come before the blur
 * setters because it creates mBlurUtils. show inflates the mask layout, posts the view into the
 * container and runs a 0-to-1 alpha animation; dismiss runs a 1-to-0 animation and then posts the
 * view's removal. Both share mAlphaAnimator and mGuideUpdateListener, which fades the icon and
 * text and recomputes the background color that onDraw paints.
 */
package com.torviria.widget.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.torviria.widget.guide.utils.VBlurUtils;
import com.torviria.widget.guide.utils.VFontSizeLimitUtils;
import com.torviria.widget.guide.utils.VLogUtils;
import com.torviria.widget.guide.utils.VTypefaceUtils;
import com.vivo.common.core.utils.ReflectionUtils;
import androidx.core.view.ViewCompat;
import androidx.annotation.ColorInt;
import com.vivo.handoff.core.interpolator.BezierInterpolatorFactory;
import com.vivo.handoff.core.nodeinfo.AccessibilityNodeInfoCompat;

import java.lang.ref.WeakReference;

public class VGuideView extends FrameLayout {

    /**
     * Current background color: mGuideBackgroundColor with its alpha scaled by the running
     * animation value, drawn by onDraw unless blur is on.
     */
    private int mBgColor;
    private Rect mContentRect;
    /**
     * Shared by show and dismiss; while it runs, both calls return early, so a fade is not
     * restarted halfway through.
     */
    private ValueAnimator mAlphaAnimator;

    private OnMaskDismissListener mOnDismissListener;
    private int mGuideImageViewId; // 导航提示图标id
    private ImageView mGuideImageView;
    private int mGuideTextViewId; // 导航提示文字id
    private TextView mGuideTextView;
    private CharSequence mGuideTextViewText;
    private ViewGroup mContentParent;// 提示View容器
    // 提示默认背景颜色
    private int mGuideBackgroundColor;
    // 加载提示布局的id
    private int mMaskLayout;

    private Context mContext;

    private static final int mDismissInteraval = 250; // 销毁时长
    private static final int mShowInteraval = 300; // 显示时长

    /**
     * The same easing curve serves both fade in and fade out.
     */
    private final Interpolator mAlphaInterpolator = BezierInterpolatorFactory.create(0.25f, 0.1f, 0.25f, 1f);

    private LottieDrawable mGuideImageViewDrawable;
    private Activity mMaskActivity;
    private View mMaskLayoutView;

    /**
     * When true, onDraw paints no color and the blur helper's animations join the fades.
     */
    private boolean isStationaryBlur = false;//是否是静态模糊
    private VBlurUtils mBlurUtils = null;
    public VGuideView(Context context) {
        this(context, null);
    }

    public VGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceAsColor")
    public VGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        ReflectionUtils.setNightMode(this, 0);
        // Default icon animation; Builder.setMaskAnimation can replace it before show.
        mGuideImageViewDrawable = getLottieDrawable(mContext, "");
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VGuideView, defStyleAttr, R.style.Vigour_Widget_VGuideView);
        mGuideImageViewId = a.getResourceId(R.styleable.VGuideView_guideViewMaskImageViewId, R.id.guide_picture);
        mGuideTextViewId = a.getResourceId(R.styleable.VGuideView_guideViewMaskTextViewId, R.id.guide_textview);
        mGuideTextViewText = a.getString(R.styleable.VGuideView_guideViewMaskTextViewText);

        mMaskLayout = a.getResourceId(R.styleable.VGuideView_guideViewMaskLayout, R.layout.torviria_guideview_vigour_default_mask_layout_rom13_5);
        // Falls back to 0xE6000000, black with an alpha of 230, when the attribute is missing.
        mGuideBackgroundColor = a.getColor(R.styleable.VGuideView_guideViewMaskBackgroundColor, 0xE6000000 & 0xff000000);
        a.recycle();
    }

    /**
     * 获取当前需要设置的颜色
     */
    private int getDisableColor(int enable_color, float alpha) {
        // Keeps red, green and blue and multiplies only the alpha channel by the fraction: an
        // alpha of 230 gives 115 at 0.5, and a fully transparent color at 0.
        int alpha_color = Color.alpha(enable_color);
        int red = Color.red(enable_color);
        int blue = Color.blue(enable_color);
        int green = Color.green(enable_color);
        int currentAlpha = (int) (alpha * alpha_color);
        return Color.argb(currentAlpha, red, green, blue);
    }


    /**
     * Returns an empty drawable at once; the composition from the flip_default.json asset is
     * attached in the callback when loading finishes, so the drawable has no composition until
     * then.
     */
    private LottieDrawable getLottieDrawable(Context mContext, String language) {
        final LottieDrawable lottieDrawable = new LottieDrawable();
        LottieCompositionFactory.fromAsset(mContext, "flip_default.json");
        LottieComposition.Factory.fromAssetFileName(mContext, "flip_default.json",//加载本地Lottie动画文件
                new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        lottieDrawable.setComposition(composition);
                    }
                });

        return lottieDrawable;
    }


    private void init() {
        setWillNotDraw(false);// 能正常显示背景色
        mContentRect = new Rect();
    }


    /**
     * 销毁遮罩护层
     */
    public void dismiss() {
        VLogUtils.d("[Enter dismiss], Information: " + this.toString() +
                " [mAlphaAnimator = null] = " + (mAlphaAnimator == null ? true : false));
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {// 页面未加载完毕不执行该方法
            VLogUtils.d("[Not flow to dismiss], Information: " + this.toString());
            return;
        }
        // Views are looked up again in the layout that show inflated, so show must have run first;
        // mMaskLayoutView is set only there.
        mGuideImageView = mMaskLayoutView.findViewById(mGuideImageViewId);
        mGuideTextView = mMaskLayoutView.findViewById(mGuideTextViewId);
        // 背景透明度1-0
        mAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        mAlphaAnimator.setInterpolator(mAlphaInterpolator);
        mAlphaAnimator.setDuration(mDismissInteraval);
        mAlphaAnimator.addUpdateListener(mGuideUpdateListener);
        mAlphaAnimator.addListener(mDismissListener);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mAlphaAnimator);
        // With blur on, the helper's dismiss animation, when it returns one, runs alongside the
        // fade.
        if(isStationaryBlur){
            ValueAnimator dissMissBlurAnima = mBlurUtils.dissMissBlur();
            if(dissMissBlurAnima != null){
                animatorSet.playTogether(dissMissBlurAnima);
            }
        }
        animatorSet.start();
    }

    private Animator.AnimatorListener mShowListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The icon animation starts 600 ms after the 300 ms fade-in ends, posted on the icon
            // view.
            mGuideImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGuideImageViewDrawable.playAnimation();
                }
            }, 600);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    private Animator.AnimatorListener mDismissListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removal is posted to the container, so mOnDismissListener is called before the view
            // has actually left the hierarchy.
            mContentParent.post(new Runnable() {
                @Override
                public void run() {
                    mContentParent.removeView(VGuideView.this);
                }
            });

            if (mOnDismissListener != null) {
                mOnDismissListener.onMaskDismiss();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private ValueAnimator.AnimatorUpdateListener mGuideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs in both directions: 0 to 1 on show and 1 to 0 on dismiss.
            float curValue = (float) animation.getAnimatedValue();
            Log.e("testBlur", "mGuideUpdateListener:"+curValue);
            mGuideImageView.setAlpha(curValue);
            mGuideTextView.setAlpha(curValue);
            mBgColor =  getDisableColor(mGuideBackgroundColor, curValue);
            // Schedules onDraw, which paints the newly computed color.
            postInvalidate();
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the blur through the helper whenever the view leaves the window, whether or not
        // dismiss ran first.
        if(isStationaryBlur){
            mBlurUtils.dissMissBlur();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mGuideImageViewDrawable != null && mGuideImageViewDrawable.isRunning()) {
            mGuideImageViewDrawable.pauseAnimation();
            mGuideImageViewDrawable.resumeAnimation();
        }
        // With blur on, no color is painted over the content.
        if (!isStationaryBlur) {
            canvas.drawColor(mBgColor);
        }
        // 和内容页面位置进行对齐
        mContentParent.getGlobalVisibleRect(mContentRect);
    }

    /**
     * 遮罩层销毁监听
     */
    public interface OnMaskDismissListener {
        void onMaskDismiss();
    }

    /**
     * Returns this view so calls can be chained.
     */
    public VGuideView setOnDismissListener(OnMaskDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }


    public void show() {
        VLogUtils.d("[Enter show], Information: " + this.toString() +
                " [mAlphaAnimator = null] = " + (mAlphaAnimator == null ? true : false));
        if (mAlphaAnimator != null
                && mAlphaAnimator.isRunning()) {// 防止页面未显示完成重复执行
            VLogUtils.d("[Not flow to show], Information: " + this.toString());
            return;
        }

        // Inflated with attachToRoot true, so the mask layout becomes a child of this view and the
        // returned view is this view itself.
        mMaskLayoutView = LayoutInflater.from(mContext).inflate(mMaskLayout, this, true);
        // Adding to the container is posted; with -1 for both sizes (MATCH_PARENT) the overlay
        // fills the container.
        mContentParent.post(new Runnable() {
            @Override
            public void run() {
                mContentParent.addView(VGuideView.this, new FrameLayout.LayoutParams(-1, -1));
            }
        });
        mGuideImageView = mMaskLayoutView.findViewById(mGuideImageViewId);
        mGuideImageView.setImageDrawable(mGuideImageViewDrawable);
        // Icon and text start fully transparent so the update listener fades them in together with
        // the background.
        mGuideImageView.setAlpha(0f);
        mGuideTextView = mMaskLayoutView.findViewById(mGuideTextViewId);
        mGuideTextView.setTypeface(VTypefaceUtils.getHanYiTypeface(65, Typeface.NORMAL, true, true));
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext, mGuideTextView, 5);
        mGuideTextView.setText(mGuideTextViewText);
        mGuideTextView.setAlpha(0f);
        // 背景透明度0-1
        mAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAlphaAnimator.setInterpolator(mAlphaInterpolator);
        mAlphaAnimator.setDuration(mShowInteraval);
        mAlphaAnimator.addUpdateListener(mGuideUpdateListener);
        mAlphaAnimator.addListener(mShowListener);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(mAlphaAnimator);
        // startBlur is called before the blur animation is requested, and that animation is played
        // together with the fade.
        if(isStationaryBlur){
            mBlurUtils.startBlur();
            ValueAnimator startBlurAnima = mBlurUtils.startBlurAnima();
            animatorSet.playTogether(startBlurAnima);
        }
        animatorSet.start();
        Log.e("TestBlur", "-----------AnimatorSet start()----");

        // The hint text is hidden from accessibility services, while the overlay itself sends an
        // accessibility event on the next animation frame.
        mGuideTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.postOnAnimation(this, new Runnable() {
            @Override
            public void run() {
                VGuideView.this.sendAccessibilityEvent(128);
            }
        });
        // The overlay is reported as not clickable and without a focus action.
        ViewCompat.setAccessibilityDelegate(this, new com.vivo.handoff.core.accessibility.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {

                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityAction.ACTION_FOCUS);
            }
        });
    }



    /**
     * Holds the context and activity only through weak references. The view is created in the
     * constructor, and every setter does nothing when that creation was skipped because the
     * context was null.
     */
    public static class Builder {
        private WeakReference<Context> contextWeakReference;
        private VGuideView mGuideView;
        private WeakReference<Activity> activityReference;


        public Builder(Context mContext) {
            contextWeakReference = new WeakReference<>(mContext);
            if (contextWeakReference.get() != null) {
                mGuideView = new VGuideView(contextWeakReference.get());
            }
        }

        /**
         * Uses the activity's android.R.id.content view as the container; whichever of this and
         * setMaskContainer is called last wins.
         */
        public Builder setMaskActivity(Activity mMaskActivity) {
            activityReference = new WeakReference<>(mMaskActivity);
            if (mGuideView != null && activityReference.get() != null) {
                mGuideView.mMaskActivity = activityReference.get();
                mGuideView.mContentParent = mGuideView.mMaskActivity.findViewById(android.R.id.content);
            }
            return this;
        }


        public Builder setMaskContainer(ViewGroup contentContainer) {
            if (mGuideView != null) {
                mGuideView.mContentParent = contentContainer;
            }
            return this;
        }

        public Builder setMaskLayout(int layoutId) {
            if (mGuideView != null) {
                mGuideView.mMaskLayout = layoutId;
            }
            return this;
        }

        public Builder setMaskText(CharSequence text) {
            if (mGuideView != null) {
                mGuideView.mGuideTextViewText = text;
            }
            return this;
        }

        public Builder setMaskAnimation(LottieDrawable drawable) {
            if (mGuideView != null) {
                mGuideView.mGuideImageViewDrawable = drawable;
            }
            return this;
        }

        /**
         * Index 0 is the icon view id and index 1 the text view id, so the array needs at least
         * two entries.
         */
        public Builder setMaskLayoutViewIds(int[] viewIds) {
            if (mGuideView != null) {
                mGuideView.mGuideImageViewId = viewIds[0];
                mGuideView.mGuideTextViewId = viewIds[1];

            }
            return this;
        }

        public Builder setMaskBgColor(int color) {
            if (mGuideView != null) {
                mGuideView.mGuideBackgroundColor = color;
            }
            return this;
        }

        public Builder setOnDismissListener(OnMaskDismissListener listener) {
            if (mGuideView != null) {
                mGuideView.setOnDismissListener(listener);
            }
            return this;
        }

        /**
         * Acts on mBlurUtils, which exists only after setStationaryBlur; the same holds for the
         * other blur setters.
         */
        public Builder setBlurRadio(float radio) {
            if (mGuideView != null) {
                mGuideView.mBlurUtils.setBlurRadio(radio);
            }
            return this;
        }

        public Builder setBlurBright(float bright) {
            if (mGuideView != null) {
                mGuideView.mBlurUtils.setBlurBright(bright);
            }
            return this;
        }

        public Builder setBlurMaskColor(@ColorInt int maskColor) {
            if (mGuideView != null) {
                mGuideView.mBlurUtils.setBlurMaskColor(maskColor);
            }
            return this;
        }

        public Builder setBlurBitmap(Bitmap bitmap) {
            if (bitmap != null && mGuideView != null) {
                mGuideView.mBlurUtils.setBitmap(bitmap);
            }
            return this;
        }

        /**
         * Creates a fresh blur helper on each call, so blur settings made before a repeat call go
         * to the discarded helper.
         */
        public Builder setStationaryBlur(boolean isBlur) {
            if (mGuideView != null) {
                mGuideView.isStationaryBlur = isBlur;
                mGuideView.mBlurUtils = new VBlurUtils(mGuideView, mGuideView.mContext);
            }
            return this;
        }

        /**
         * Returns null when the context was null at construction.
         */
        public VGuideView build() {
            return mGuideView;
        }
    }
}
