/*
 * Draws and drives an animated on/off switch as an ImageView that implements Checkable. One
 * progress value, animationProgress (0 when off, 1 when on), is set by the on and off animators,
 * by onMeasure and by setChecked. Each change goes through updateNewStyleFrame or
 * updateOldStyleFrame, which work out colors, radii and positions into fields, and onDraw then
 * paints those fields with drawOnState (new style) or drawOffState (old style). onTouchEvent turns
 * a tap into an animated toggle, and a horizontal drag past the touch slop into a toggle at
 * progress thresholds, while separate feedback animators change the thumb radius during a press.
 * The checked flag changes at once, but the listener hears of it only from an animator's end
 * callback when pendingNotify is set.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;

import java.lang.reflect.Method;

import common.core.res.R;

public class BbkMoveBoolButton extends ImageView implements Checkable {

    // Debugging

    private String logTag = "VivoMoveBoolButton";

    /**
     * While true and forceDraw is false, onDraw skips the switch, and onTouchEvent ignores all
     * input.
     */
    private boolean loading = false;
    /**
     * Lets onDraw paint the switch even while loading is set; applyStatus and stopLoading set it.
     */
    private boolean forceDraw = false;

    /**
     * Values of touchState: idle between gestures, pressed after ACTION_DOWN, and dragging once
     * the finger moves past touchSlop.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_PRESSED = 1;
    private static final int STATE_DRAGGING = 2;

    private static final boolean DEFAULT_FLAG = false;
    /**
     * Resting progress for the unchecked state; onMeasure uses it as animationProgress when
     * checked is false.
     */
    private static final int DEFAULT_MODE = 0;

    /**
     * Read once when the class loads; only the value "1" lets a finished toggle call
     * triggerVibration.
     */
    private static boolean lraSupported = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));

    /**
     * Pixel size of the ring bitmap, and the full size the old-style thumb bitmap has at the
     * maximum radius.
     */
    private int ringSizeOuter;

    private Bitmap thumbBitmap;
    float thumbBitmapWidth;
    float thumbBitmapHeight;

    /**
     * Old-style thumb centers at progress 0 and 1; thumbEndX is also the drag distance that counts
     * as full progress in onTouchEvent.
     */
    private float thumbStartX;
    private float thumbEndX;

    private int trackWidth;

    /**
     * Old-style track heights; updateOldStyleFrame blends between them. trackOnHeight is also the
     * filled track height in the new style.
     */
    private int trackOffHeight;
    private int trackOnHeight;
    /**
     * Press-feedback radii; the feedback animators move the thumb radius from its resting value to
     * these and back.
     */
    private float thumbOnFeedbackRadius;
    private float thumbOffFeedbackRadius;

    private int ringStartColor;
    private int ringEndColor;
    private float thumbStrokeWidth;
    private int thumbFillColor;
    private int thumbStartColor;
    private int thumbEndColor;

    private int thumbAlpha;
    private int trackStartColor;
    private int trackEndColor;

    private ColorStateList ringBeginColors;
    private ColorStateList ringEndColors;
    private ColorStateList thumbEndColors;
    private ColorStateList thumbBeginColors;
    private ColorStateList trackEndColors;
    private ColorStateList trackBeginColors;

    /**
     * Old-style circle radius, blended each frame from currentThumbRadius at progress 0 to
     * targetThumbRadius at progress 1.
     */
    private float drawnThumbRadius;
    private int currentTrackHeight;
    private int thumbColor;
    private int trackColor;

    // States

    private boolean lastChecked;
    /**
     * Starts true, so a new button rests in the checked position until setChecked(false) is
     * called.
     */
    private boolean checked = true;
    /**
     * While true, onTouchEvent and setChecked do nothing; notifyCheckedChange clears it.
     */
    private boolean checkLocked = false;
    /**
     * True only between onAnimationStart and end or cancel of the on/off and reset animators, so
     * setChecked ignores calls made mid-animation.
     */
    private boolean animating;
    private int touchState;
    /**
     * onDraw compares it with 0, together with forceDraw and loading, to decide whether to paint.
     */
    private int drawState = 0;
    /**
     * Set when a gesture or click changes checked; the end callback of the on/off or reset
     * animators then calls notifyCheckedChange.
     */
    private boolean pendingNotify;

    // Touch and drag tracking

    private int touchSlop;
    /**
     * ACTION_DOWN x position, moved to the latest x during a drag.
     */
    private float touchDownX;
    /**
     * x where the drag passed the slop; every later drag offset is measured from it.
     */
    private float dragStartX;
    /**
     * Drag position as 0 to 1, compared against 0.4 and 0.6 to decide when to toggle.
     */
    private float dragProgress;
    /**
     * Taken from the layout direction in onMeasure; onDraw mirrors the canvas and drag offsets
     * change sign when it is true.
     */
    private boolean rtl;

    /**
     * Default easing for all animators; the end listeners put it back after a drag swaps in the
     * overshoot.
     */
    private PathInterpolator interpolator = new PathInterpolator(0.2f, 0.4f, 0.2f, 1.0f);
    /**
     * Used only for toggles started by a drag, so the thumb swings past its end and settles.
     */
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.8f);

    /**
     * Shared by both draw paths, which reset color, style and stroke width before each shape
     * because the previous shape leaves them changed.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 0 is off and 1 is on; the overshoot interpolator can push it slightly outside that range, so
     * readers clamp where a bound matters.
     */
    private float animationProgress;
    /**
     * Old-style radius at progress 1; the on-feedback animators change it during a press.
     */
    private float targetThumbRadius;

    /**
     * New-style thumb radius, from thumbMinRadius at progress 0 to thumbMaxRadius at progress 1.
     */
    private float thumbRadius;

    /**
     * animationProgress clamped to [0, 1] by drawOnState and reused for the rest of that draw.
     */
    private float clampedProgress;

    /**
     * Density-scaled new-style radii (8.5dp and 10dp), separate from the resource-based
     * thumbMinRadiusValue and thumbMaxRadiusValue used by the old style.
     */
    private float thumbMinRadius;
    private float thumbMaxRadius;
    private float ringHeight;
    private float ringStrokeWidth;

    /**
     * Shared by the on animator and the on-feedback reset animator.
     */
    private Animator.AnimatorListener onAnimatorListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animator) {
            BbkMoveBoolButton.this.animating = DEFAULT_FLAG;
        }

        public void onAnimationEnd(Animator animator) {
            BbkMoveBoolButton.this.animating = DEFAULT_FLAG;
            // Undoes the overshoot interpolator that a drag may have set, so the next tap or click
            // uses the default easing.
            BbkMoveBoolButton.this.onAnimator.setInterpolator(BbkMoveBoolButton.this.interpolator);
            // Listener notice waits for the animation to end, so the callback sees the thumb
            // already settled.
            if (BbkMoveBoolButton.this.pendingNotify) {
                BbkMoveBoolButton.this.notifyCheckedChange();
            }
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            BbkMoveBoolButton.this.animating = true;
            // Puts the radius at progress 1 back to its resting maximum, in case a press-feedback
            // animation left it smaller or larger.
            BbkMoveBoolButton.this.targetThumbRadius = (float) BbkMoveBoolButton.this.thumbMaxRadiusValue;
        }

    };
    /**
     * Shared by the off animator and the off-feedback reset animator; mirrors onAnimatorListener
     * for the off direction.
     */
    private Animator.AnimatorListener offAnimatorListener = new Animator.AnimatorListener() {
        public void onAnimationCancel(Animator animator) {
            BbkMoveBoolButton.this.animating = DEFAULT_FLAG;
        }

        public void onAnimationEnd(Animator animator) {
            BbkMoveBoolButton.this.animating = DEFAULT_FLAG;
            BbkMoveBoolButton.this.offAnimator.setInterpolator(BbkMoveBoolButton.this.interpolator);
            if (BbkMoveBoolButton.this.pendingNotify) {
                BbkMoveBoolButton.this.notifyCheckedChange();
            }
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            BbkMoveBoolButton.this.animating = true;
            // Puts the radius at progress 0 back to its resting minimum before the off run.
            BbkMoveBoolButton.this.currentThumbRadius = (float) BbkMoveBoolButton.this.thumbMinRadiusValue;
        }

    };
    /**
     * Resource-based resting radii for the old style: the thumb is this small when off and
     * thumbMaxRadiusValue when on.
     */
    private float thumbMinRadiusValue;
    private float thumbMaxRadiusValue;
    private int bottomPadding;
    private int leftPadding;
    /**
     * Drives currentThumbRadius, the radius the old style draws at progress 0, so it serves the
     * off-state press feedback.
     */
    private ValueAnimator.AnimatorUpdateListener thumbRadiusListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {

            BbkMoveBoolButton.this.currentThumbRadius = (Float) valueAnimator.getAnimatedValue();
            if(newStyleEnabled){
                updateNewStyleFrame();
            }else{
                updateOldStyleFrame();
            }
        }
    };
    /**
     * Old-style radius at progress 0; the off-feedback animators change it during a press.
     */
    private float currentThumbRadius;
    /**
     * Drives targetThumbRadius, the radius the old style draws at progress 1, so it serves the
     * on-state press feedback.
     */
    private ValueAnimator.AnimatorUpdateListener feedbackRadiusListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            targetThumbRadius = (Float) valueAnimator.getAnimatedValue();
            if(newStyleEnabled){
                updateNewStyleFrame();
            }else{
                updateOldStyleFrame();
            }
        }
    };
    /**
     * Shared by the on and off animators; every frame sets animationProgress and rebuilds the
     * drawn values.
     */
    private ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            animationProgress = (Float) valueAnimator.getAnimatedValue();
            if(newStyleEnabled){
                updateNewStyleFrame();
            }else{
                updateOldStyleFrame();
            }
        }

    };
    /**
     * Duration in milliseconds shared by all six animators.
     */
    private int animDuration = 250;
    /**
     * Horizontal padding in pixels (4dp); onMeasure adds it on both sides.
     */
    private int horizontalInset;
    private OnBBKCheckedChangeListener checkedChangeListener;
    private float thumbX;
    private float density;
    private int topPadding;
    private boolean colorSupported;
    private ValueAnimator offAnimator;
    private ValueAnimator onAnimator;
    private ValueAnimator onFeedbackAnimator;
    private Vibrator vibrator;
    private boolean newStyleEnabled;
    private int ringColor;
    private boolean darkMode;
    private ValueAnimator onFeedbackResetAnimator;
    private ValueAnimator offFeedbackAnimator;
    private ValueAnimator offFeedbackResetAnimator;
    private int[] gradientColors;
    /**
     * Fixed at 13 in the constructor, so colorSupported and newStyleEnabled are both true and
     * every systemVersion check in this class passes.
     */
    private float systemVersion;

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, R.style.MoveBoolButtonStyle);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        darkMode = DEFAULT_FLAG;
        // systemVersion and the style flags must be set before initSizes, because initSizes and
        // updateColorsForState read them.
        systemVersion = 13.0f;
        colorSupported = this.systemVersion >= 12.0f;
        newStyleEnabled = this.systemVersion >= 13.0f;
        initSizes(context);
        // getSystemService(Class) exists only from API 23; on older levels vibrator stays null and
        // triggerVibration does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            vibrator = (Vibrator) getContext().getSystemService(Vibrator.class);
        }
        // checked is still its initial true here, so lastChecked starts true as well.
        lastChecked = isChecked();
        try {
            // Failure of the reflective call is ignored and construction goes on.
            invokeSetNightMode(View.class, this, 0);
        } catch (Exception unused) {
        }
    }

    /**
     * Calls the hidden setNightMode(int) of the given class on the given object through reflection.
     */
    public static void invokeSetNightMode(Class<?> clazz, Object obj, int darkMode) throws Exception{
        // getDeclaredMethod searches only methods declared by clazz itself, not inherited ones; a
        // miss throws NoSuchMethodException, which the constructor catches.
        Method declaredMethod = clazz.getDeclaredMethod("setNightMode", new Class[]{int.class});
        declaredMethod.setAccessible(true);
        declaredMethod.invoke(obj, darkMode);
    }

    /**
     * Clamps fraction to [0, 1] and mixes each ARGB channel separately. For example, fraction = 0.5 between
     * 0xFF000000 and 0xFFFFFFFF gives 127.5 per channel, which rounds to 0xFF808080.
     */
    private int blendColor(float fraction, int startColor, int endColor) {
        if (fraction < 0.0f) {
            fraction = 0.0f;
        }
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        // Each channel is taken with a shift and an 8-bit mask, so the sign bit of a high alpha
        // does not leak into the value.
        float alpha = (float) ((startColor >> 24) & 255);
        float red = (float) ((startColor >> 16) & 255);
        float green = (float) ((startColor >> 8) & 255);
        float blue = (float) (startColor & 255);
        float alpha2 = (float) ((endColor >> 24) & 255);
        float red2 = (float) ((endColor >> 16) & 255);
        float green2 = (float) ((endColor >> 8) & 255);
        float blue2 = (float) (endColor & 255);
        // Math.round keeps each mixed channel in 0..255, so the shifted channels do not overlap
        // when OR-ed together.
        return (Math.round(alpha + ((alpha2 - alpha) * fraction)) << 24) | ((Math.round(red + ((red2 - red) * fraction)) << 16) | (Math.round(green + ((green2 - green) * fraction)) << 8) | Math.round(blue + ((blue2 - blue) * fraction)));
    }

    /**
     * Scales only the alpha and keeps RGB. For example, 0x80FF0000 with alphaFactor = 0.5 becomes
     * 0x40FF0000.
     */
    private int applyAlpha(int color, float alphaFactor) {
        return (((int) (((float) Color.alpha(color)) * alphaFactor)) << 24) | (16777215 & color);
    }

    private Bitmap createRingBitmap(int size) {
        // Stored in a field, but only the local shader below reads it.
        gradientColors = new int[]{ringStartColor, ringEndColor};
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The gradient runs diagonally from the top-right corner to the bottom-left corner of a
        // ringSizeOuter square, clamped past both ends.
        paint.setShader(new LinearGradient((float) ringSizeOuter, 0.0f, 0.0f, (float) ringSizeOuter, gradientColors, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
        // Integer division, so an odd size gives a circle half a pixel off-center and slightly
        // smaller than the bitmap.
        float radius = (float) (size / 2);
        canvas.drawCircle(radius, radius, radius, paint);
        return bitmap;
    }

    private Bitmap scaleThumbBitmap(Bitmap bitmap) {
        // Size follows the thumb's radius relative to its maximum: for example ringSizeOuter 60,
        // drawnThumbRadius 15 and thumbMaxRadiusValue 20 give a 45-pixel square.
        thumbBitmapWidth = (((float) ringSizeOuter) * drawnThumbRadius) / thumbMaxRadiusValue;
        thumbBitmapHeight = (((float) ringSizeOuter) * drawnThumbRadius) / thumbMaxRadiusValue;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(thumbBitmapWidth / ((float) width), thumbBitmapHeight / ((float) height));
        // Creates a new filtered bitmap on every call, and drawOffState calls it on every frame.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Uses RGB_565, which has no alpha channel, only when the drawable reports opacity -1; all
        // other values get ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bitmap.createBitmap rejects sizes of zero or less, so the drawable needs a positive
        // intrinsic width and height.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Method systemPropertiesGetMethod = null;

    /**
     * Returns defaultValue when the property cannot be read for any reason. The looked-up method is cached
     * after the first success.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Method declaredMethod;
            // The reflective lookup runs only until it succeeds once; later calls reuse the cached
            // Method.
            if (systemPropertiesGetMethod != null) {
                declaredMethod = systemPropertiesGetMethod;
            } else {
                // SystemProperties is a hidden platform class, so it is reached by name; any
                // failure falls through to defaultValue.
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Class[] clsArr = new Class[2];
                clsArr[0] = String.class;
                clsArr[1] = String.class;
                declaredMethod = cls.getMethod("get", clsArr);
                systemPropertiesGetMethod = declaredMethod;
            }
            return (String) declaredMethod.invoke(null, new Object[]{key, defaultValue});
        } catch (Exception unused) {
            return defaultValue;
        }
    }

    private void initSizes(Context context) {
        // Uses 1.5 times the platform slop, so a press must move further than usual before it
        // counts as a drag.
        touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
        this.density = getContext().getResources().getDisplayMetrics().density;
        this.horizontalInset = (int) (4.0f * density);
        this.leftPadding = this.horizontalInset;
        bottomPadding = (int) (6.0f * density);
        topPadding = bottomPadding;
        // Same 4dp left and right and 6dp top and bottom; onMeasure and both draw paths read these
        // fields, not getPadding values.
        setPadding(this.horizontalInset, topPadding, this.horizontalInset, bottomPadding);
        this.ringStrokeWidth = 2.5f * this.density;
        this.thumbStrokeWidth = 3.0f * this.density;
        this.ringHeight = 17.5f * this.density;
        this.thumbMinRadius = 8.5f * this.density;
        this.thumbMaxRadius = 10.0f * this.density;
        // Always taken, because systemVersion is fixed at 13 in the constructor.
        if (this.systemVersion >= 9.0d) {
            int[] iArr = new int[1];
            iArr[0] = 16842912;
            setImageState(iArr, true);
        }
        // Must come after density is known; initAnimators reads resources and resolves colors,
        // which needs the drawable state of the view.
        initAnimators();
    }

    /**
     * Draws the switch in the older style, using the ring bitmap for the thumb.
     * @param canvas
     */
    @SuppressLint("ResourceAsColor")
    private void drawOffState(Canvas canvas) {

        // Track is a pill whose height blends between trackOffHeight and trackOnHeight, with fully
        // rounded ends.
        paint.setColor(trackColor);

        float x1 = leftPadding ;
        // Integer division centers the track vertically, rounding down by up to half a pixel.
        float y1 = (getHeight() - currentTrackHeight) / 2  ;
        float x2 = leftPadding  + this.trackWidth;
        float y2 = (getHeight() + currentTrackHeight) / 2  ;

        canvas.drawRoundRect(x1, y1, x2, y2, currentTrackHeight / 2, currentTrackHeight / 2, paint);

        paint.setColor(Color.WHITE);
        // Ring bitmap alpha follows progress, so the ring is invisible when off and fully shown
        // when on.
        paint.setAlpha(this.thumbAlpha);

        // Scales the bitmap to the current drawnThumbRadius; see scaleThumbBitmap for the size
        // rule.
        Bitmap thumbBitmap = scaleThumbBitmap(this.thumbBitmap);
        // thumbX is the center of the thumb, so half the bitmap width is taken off to get the left
        // edge.
        float x3 = leftPadding + thumbX - thumbBitmapWidth / 2;
        float y3 = (getHeight() - thumbBitmapHeight) / 2;

        canvas.drawBitmap(thumbBitmap, x3, y3, paint);

        // setColor replaces the alpha set for the bitmap, so the circle is drawn with thumbColor's
        // own alpha.
        paint.setColor(thumbColor);
        canvas.drawCircle(leftPadding + this.thumbX, (float) (getHeight() / 2), this.drawnThumbRadius, this.paint);

    }

    private void drawOnState(Canvas canvas) {
        // Clamped copy for fills and alphas; the thumb position below uses the raw value, so an
        // overshoot still moves the thumb past its ends.
        float progress = animationProgress;
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }
        clampedProgress = progress;
        float centerY = (float) (getHeight() / 2);
        float ringHalfHeight = ringHeight / 2;
        float trackHalfOn = trackOnHeight / 2;
        paint.setStyle(Paint.Style.FILL);
        Paint paint = this.paint;
        // Fill alpha rises over the first half and stays full after it: progress 0.25 gives half
        // of trackEndColor's alpha.
        paint.setColor(clampedProgress < 0.5f ? applyAlpha(trackEndColor, clampedProgress * 2.0f) : trackEndColor);
        float trackLeft = (float) this.leftPadding;
        // Fill width never goes below half the track: progress 0.25 draws 0.5 × trackWidth,
        // progress 0.75 draws 0.75 × trackWidth.
        float trackFillFraction = Math.max(0.5f, clampedProgress);
        float trackRight = trackLeft + (trackFillFraction * trackWidth);
        float trackTop = centerY - trackHalfOn;
        float trackBottom = centerY + trackHalfOn;
        float trackRadiusOn = trackOnHeight / 2;
        canvas.drawRoundRect(trackLeft, trackTop, trackRight, trackBottom, trackRadiusOn, trackRadiusOn, paint);
        // Outline fades out as progress rises, reaching transparent at 1.
        paint.setColor(applyAlpha(trackStartColor, 1.0f - clampedProgress));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(ringStrokeWidth);
        float ringOuterLeft = (float) this.leftPadding;
        float ringProgress = clampedProgress;
        // Outline's left edge moves right until half the track at progress 0.5, then stays, so the
        // outline and the growing fill meet.
        if (ringProgress > 0.5f) {
            ringProgress = 0.5f;
        }
        float ringShift = ringProgress * ((float) this.trackWidth);
        float ringTop = centerY - ringHalfHeight;
        float ringRight = ringOuterLeft + ((float) this.trackWidth);
        float ringBottom = centerY + ringHalfHeight;
        float ringRadius = ringHeight / 2;
        float ringLeft = ringOuterLeft + ringShift;

        // Drawn as a stroke after the fill, so it sits on top of it.
        canvas.drawRoundRect(ringLeft, ringTop, ringRight, ringBottom, ringRadius, ringRadius, this.paint);
        float thumbTrackLeft = (float) this.leftPadding;
        // Center goes from leftPadding + thumbMinRadius at progress 0 to leftPadding + trackWidth
        // − thumbMaxRadius at 1, so each end radius just touches its track edge.
        float animatedX = thumbTrackLeft + this.thumbMinRadius + this.animationProgress * (((float) this.trackWidth) - this.thumbMinRadius - this.thumbMaxRadius);
        paint.setColor(thumbFillColor);
        // Stroke width is still ringStrokeWidth from the outline pass, so the filled disc reaches
        // half that width past thumbRadius.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(animatedX, centerY, thumbRadius, paint);
        // Border is drawn over the fill in ringColor, using the thumb's own stroke width.
        this.paint.setStrokeWidth(thumbStrokeWidth);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(animatedX, centerY, thumbRadius, this.paint);
    }

    private void updateOldStyleFrame() {
        // Raw progress, so an overshoot carries thumbX slightly past thumbStartX or thumbEndX.
        this.thumbX = thumbStartX + (thumbEndX - thumbStartX) * animationProgress;
        this.trackColor = blendColor(this.animationProgress, this.trackStartColor, this.trackEndColor);
        this.thumbColor = blendColor(this.animationProgress, this.thumbStartColor, this.thumbEndColor);
        float alphaProgress = this.animationProgress;
        if (alphaProgress < 0.0f) {
            alphaProgress = 0.0f;
        } else if (alphaProgress > 1.0f) {
            alphaProgress = 1.0f;
        }
        // Clamped first, because a negative or above-255 alpha is not valid for Paint.setAlpha.
        this.thumbAlpha = (int) (255.0f * alphaProgress);
        // Unclamped, so the track height also overshoots along with the interpolator.
        this.currentTrackHeight = (int) (((float) this.trackOffHeight) + (((float) (this.trackOnHeight - this.trackOffHeight)) * this.animationProgress));
        float radiusProgress = this.animationProgress;
        if (radiusProgress < 0.0f) {
            radiusProgress = 0.0f;
        } else if (radiusProgress > 1.0f) {
            radiusProgress = 1.0f;
        }
        // Clamped mix from the off radius to the on radius; at 0.5 it is midway between
        // currentThumbRadius and targetThumbRadius.
        this.drawnThumbRadius = this.currentThumbRadius + ((this.targetThumbRadius - this.currentThumbRadius) * radiusProgress);
        // Only marks the view for redraw; onDraw reads these fields on the next frame.
        invalidate();
    }

    private void updateNewStyleFrame(){

        // blendColor clamps its fraction, so the ring and thumb colors stop at their end colors
        // during an overshoot.
        ringColor = blendColor(animationProgress,ringStartColor,ringEndColor);
        float progress = animationProgress;
        float minRadius = thumbMinRadius;
        if (progress < 0.0f) {
            progress = 0.0f;
        } else if (progress > 1.0f) {
            progress = 1.0f;
        }
        // Clamped, so the new-style thumb never grows past thumbMaxRadius or shrinks below
        // thumbMinRadius.
        thumbRadius = minRadius + (thumbMaxRadius - thumbMinRadius) * progress;
        thumbFillColor = blendColor(animationProgress, thumbStartColor, thumbEndColor);

        this.invalidate();
    }

    private void notifyCheckedChange() {
        // Clears the lock before the callback, so a listener that calls setChecked is not blocked
        // by it.
        this.checkLocked = DEFAULT_FLAG;
        if (this.checkedChangeListener != null) {
            this.checkedChangeListener.onCheckedChanged(this, this.checked);
        }
        // Returns the touch machine to idle after the gesture's notice has gone out.
        this.touchState = STATE_IDLE;
    }

    private void updateColorStates() {
        // Only picks the lists; updateColorsForState must run afterwards to turn them into colors.
        if (darkMode) {
            trackBeginColors = getResources().getColorStateList(R.color.vigour_switch_bg_begin_color_dark);
            trackEndColors = getResources().getColorStateList(R.color.vigour_switch_bg_end_color_dark);
            thumbBeginColors = getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color_dark);
            thumbEndColors = getResources().getColorStateList(R.color.vigour_switch_thumb_end_color_dark);
            ringBeginColors = getResources().getColorStateList(R.color.vigour_switch_ring_begin_color_dark);
            ringEndColors = getResources().getColorStateList(R.color.vigour_switch_ring_end_color_dark);
        }else{
            trackBeginColors = getResources().getColorStateList(R.color.vigour_switch_bg_begin_color);
            trackEndColors = getResources().getColorStateList(R.color.vigour_switch_bg_end_color);
            thumbBeginColors = getResources().getColorStateList(R.color.vigour_switch_thumb_begin_color);
            thumbEndColors = getResources().getColorStateList(R.color.vigour_switch_thumb_end_color);
            ringBeginColors = getResources().getColorStateList(R.color.vigour_switch_ring_begin_color);
            ringEndColors = getResources().getColorStateList(R.color.vigour_switch_ring_end_color);
        }


    }

    private void initAnimators() {
        // All sizes come from resources in pixels, so they already match the density.
        ringSizeOuter = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_ring_size_outer);
        trackWidth = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_off_width);

        thumbStartX = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_radius_beginX);
        thumbEndX = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_radius_endX);

        trackOffHeight = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_off_height);
        trackOnHeight = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_bg_on_height);

        thumbMinRadiusValue = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_minR);
        // Resting radii: the off end starts at the minimum and the on end at the maximum.
        currentThumbRadius = thumbMinRadiusValue;
        thumbMaxRadiusValue = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_maxR);
        targetThumbRadius = thumbMaxRadiusValue;

        thumbOffFeedbackRadius = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_off_feedback_radius);
        thumbOnFeedbackRadius = getResources().getDimensionPixelSize(R.dimen.moveboolbutton_thumb_on_feedback_radius);

        // Colors must be resolved here, before the first frame update reads them.
        updateColorStates();
        updateColorsForState();
        // Off runs 1→0 and on runs 0→1, both on animationProgress, so either can resume from the
        // other's position with setCurrentFraction.
        offAnimator = ValueAnimator.ofFloat(1f, 0f);
        offAnimator.setInterpolator(interpolator);
        offAnimator.setDuration(animDuration);
        offAnimator.addUpdateListener(progressListener);
        offAnimator.addListener(offAnimatorListener);
        onAnimator = ValueAnimator.ofFloat(0f, 1f);
        onAnimator.setInterpolator(interpolator);
        onAnimator.setDuration(animDuration);
        onAnimator.addUpdateListener(progressListener);
        onAnimator.addListener(onAnimatorListener);

        // Press and release pairs for the on end: onFeedbackAnimator moves targetThumbRadius from
        // the maximum to the feedback radius on press, and this reset moves it back.
        onFeedbackResetAnimator = ValueAnimator.ofFloat(thumbOnFeedbackRadius, thumbMaxRadiusValue);
        onFeedbackResetAnimator.setInterpolator(interpolator);
        onFeedbackResetAnimator.setDuration(animDuration);
        onFeedbackResetAnimator.addUpdateListener(feedbackRadiusListener);
        onFeedbackResetAnimator.addListener(onAnimatorListener);

        // Has no end listener, so a press alone never sends a notice.
        onFeedbackAnimator = ValueAnimator.ofFloat(thumbMaxRadiusValue, thumbOnFeedbackRadius);
        onFeedbackAnimator.setInterpolator(interpolator);
        onFeedbackAnimator.setDuration(animDuration);
        onFeedbackAnimator.addUpdateListener(feedbackRadiusListener);

        // Off-end pair on currentThumbRadius; only the reset carries offAnimatorListener, so
        // notices come after release.
        offFeedbackResetAnimator = ValueAnimator.ofFloat(thumbOffFeedbackRadius, thumbMinRadiusValue);
        offFeedbackResetAnimator.setInterpolator(interpolator);
        offFeedbackResetAnimator.setDuration(animDuration);
        offFeedbackResetAnimator.addUpdateListener(thumbRadiusListener);
        offFeedbackResetAnimator.addListener(offAnimatorListener);

        offFeedbackAnimator = ValueAnimator.ofFloat(thumbMinRadiusValue, thumbOffFeedbackRadius);
        offFeedbackAnimator.setInterpolator(interpolator);
        offFeedbackAnimator.setDuration(animDuration);
        offFeedbackAnimator.addUpdateListener(thumbRadiusListener);

    }

    /**
     * Resolves colors again and redraws, so a change of lists or drawable state shows right away.
     */
    private void refreshState() {
        updateColorsForState();
        if(newStyleEnabled){
            updateNewStyleFrame();
        }else{
            updateOldStyleFrame();
        }
    }

    private void updateColorsForState() {
        // Each list is resolved against the view's current drawable state, such as enabled; a
        // state with no match gives 0, which is transparent.
        this.trackStartColor = this.trackBeginColors.getColorForState(getDrawableState(), 0);
        this.trackEndColor = this.trackEndColors.getColorForState(getDrawableState(), 0);
        this.thumbStartColor = this.thumbBeginColors.getColorForState(getDrawableState(), 0);
        this.thumbEndColor = this.thumbEndColors.getColorForState(getDrawableState(), 0);
        this.ringStartColor = this.ringBeginColors.getColorForState(getDrawableState(), 0);
        this.ringEndColor = this.ringEndColors.getColorForState(getDrawableState(), 0);

        // In the old style the ring bitmap is rebuilt from the new colors, which replaces any
        // bitmap set through setThumbDrawale.
        if(!newStyleEnabled){
            thumbBitmap = createRingBitmap(ringSizeOuter);
        }
    }

    /**
     * Plays the device specific haptic effect through the hidden vibratorPro method, if haptic feedback is enabled.
     */
    private void triggerVibration() {

        // Skips vibration when the system haptic feedback setting is 0; a missing setting counts
        // as enabled.
        if (this.vibrator != null && Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", 1) != 0) {
            Class<?> cls = this.vibrator.getClass();
            try {
                // getDeclaredMethod looks only at the runtime class of the vibrator, so a method
                // declared on a parent class is not found and the exception is printed.
                Method declaredMethod = cls.getDeclaredMethod("vibratorPro", new Class[]{Integer.TYPE, Long.TYPE, Integer.TYPE});
                if (declaredMethod != null) {
                    declaredMethod.invoke(this.vibrator, new Object[]{Integer.valueOf(113), Integer.valueOf(-1), Integer.valueOf(-1)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps to the dark or light color lists and repaints with them.
     */
    private void setDarkStyle(boolean dark) {
        this.darkMode = dark;
        updateColorStates();
        refreshState();
    }

    private void setLoadingState(boolean loading) {

        // Starts or stops the drawable only when it is an AnimationDrawable; other drawables are
        // left alone.
        if (loading) {
            Drawable drawable = getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            Drawable drawable = getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            // Sets a one-entry image state; a negative entry in a state set means the state must
            // be absent, so an unchecked button shows the absent form.
            int[] stateSet = new int[1];
            int sign;
            if (this.checked) {
                sign = 1;
            } else {
                sign = -1;
            }
            stateSet[0] = 16842912 * sign;

            setImageState(stateSet, true);
        }
    }

    public void setColorStates(ColorStateList trackBeginList, ColorStateList trackEndList, ColorStateList ringBeginList, ColorStateList ringEndList, ColorStateList thumbBeginList, ColorStateList thumbEndList) {
        // Only when colorSupported is true, which the fixed systemVersion makes the case; null
        // arguments keep the list already in use.
        if (this.colorSupported) {
            if (trackBeginList != null) {
                this.trackBeginColors = trackBeginList;
            }
            if (trackEndList != null) {
                this.trackEndColors = trackEndList;
            }
            if (thumbBeginList != null) {
                this.thumbBeginColors = thumbBeginList;
            }
            if (thumbEndList != null) {
                this.thumbEndColors = thumbEndList;
            }
            if (ringBeginList != null) {
                this.ringBeginColors = ringBeginList;
            }
            if (ringEndList != null) {
                this.ringEndColors = ringEndList;
            }
            refreshState();
        }
    }


    public void applyStatus(ButtonStatus buttonStatus) {
        if (buttonStatus != null) {
            // Any state except STATE_DONE marks the button as loading; STATE_DONE leaves the flag
            // as it is, and stopLoading is what clears it.
            if (buttonStatus.state != ButtonStatus.STATE_DONE) {
                this.loading = true;
            }
            int state = buttonStatus.state;
            // Only STATE_FORCE_DRAW enables forced drawing; every other state turns it off.
            if (state == ButtonStatus.STATE_NORMAL) {
                this.forceDraw = DEFAULT_FLAG;
            } else if (state != ButtonStatus.STATE_FORCE_DRAW) {
                this.forceDraw = DEFAULT_FLAG;
            } else {
                this.forceDraw = true;
            }
            // postInvalidate, so the status can be applied from a thread other than the UI thread.
            postInvalidate();
        }
    }


    public boolean stopLoading() {
        // Returns false when nothing was loading; otherwise clears loading and returns true.
        if (!this.loading) {
            return DEFAULT_FLAG;
        }
        this.loading = DEFAULT_FLAG;
        // Drops the image so no loading drawable stays under the switch.
        setImageDrawable((Drawable) null);
        invalidate();
        // Set after the invalidate; the flag is read in onDraw, which runs later.
        this.forceDraw = true;
        return true;
    }


    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the switch is painted over any drawable.
        super.onDraw(canvas);
        canvas.save();
        // With loading on, the switch is painted only when forced or while drawState is 0.
        if (this.forceDraw || !this.loading || this.drawState == 0) {
            if (this.rtl) {
                // Translating by the width and then scaling x by −1 mirrors the drawing, so the
                // same left-to-right code draws right-to-left; restore undoes it.
                canvas.translate((float) getWidth(), 0.0f);

                canvas.scale(-1.0f, 1.0f);
            }
            if(newStyleEnabled){
                drawOnState(canvas);
            }else{
                drawOffState(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int restingProgress;
        // Ignores the measure specs: 40dp plus both side paddings wide, 24dp plus top and bottom
        // padding tall; at density 2 that is 96 by 72 pixels.
        setMeasuredDimension(((int) (this.density * 40.0f)) + this.leftPadding + this.horizontalInset, ((int) (24.0f * this.density)) + this.topPadding + this.bottomPadding);
        if (this.checked) {
            restingProgress = 1;
        } else {
            restingProgress = DEFAULT_MODE;
        }
        // Every measure snaps progress to the resting value of checked, ending any position left
        // between the ends.
        this.animationProgress = (float) restingProgress;
        if(newStyleEnabled){
            updateNewStyleFrame();
        }else{
            updateOldStyleFrame();
        }
        // Read here rather than in onDraw, so a direction change shows after the next measure.
        this.rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? true : DEFAULT_FLAG;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Returning false makes the view take no further events of this gesture.
        if (!isEnabled() || this.checkLocked || this.loading) {
            return DEFAULT_FLAG;
        }
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // A new gesture starts without a pending notice from an earlier one.
            this.pendingNotify = DEFAULT_FLAG;
            playSoundEffect(SoundEffectConstants.CLICK);
            ValueAnimator valueAnimator;
            // Press feedback for the current end: a checked thumb changes the on-end radius and an
            // unchecked one the off-end radius, after resetting the other end's radius to rest.
            if(this.checked) {
                currentThumbRadius = thumbMinRadiusValue;
                valueAnimator = onFeedbackAnimator;
            }else {
                targetThumbRadius = thumbMaxRadiusValue;
                valueAnimator = offFeedbackAnimator;
            }
            // Started before pressed is recorded; the up and cancel paths cancel it.
            valueAnimator.start();

            float x = motionEvent.getX();
            if (isEnabled()) {
                this.touchState = STATE_PRESSED;
                this.touchDownX = x;
            }
            return true;
        } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
            // Lets the parent intercept again only if this view had blocked it when the drag
            // began.
            if (this.touchState == STATE_DRAGGING) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Stops press feedback so the reset below starts from the radius reached so far.
            offFeedbackAnimator.cancel();
            onFeedbackAnimator.cancel();
            // Resets only when no toggle is running; the resting progress then gives checked, 0
            // for off and 1 for on.
            if (!this.offAnimator.isRunning() && !this.onAnimator.isRunning()) {
                if (this.animationProgress == 0.0f) {
                    // Resumes the reset from the current radius: with off-feedback 12, minimum 8
                    // and current 11 the time fraction is 0.25.
                    offFeedbackResetAnimator.setCurrentFraction((thumbOffFeedbackRadius - currentThumbRadius) / (thumbOffFeedbackRadius - thumbMinRadiusValue));
                    offFeedbackResetAnimator.start();
                    this.checked = DEFAULT_FLAG;
                } else if (this.animationProgress == 1.0f) {
                    // Same for the on end: with target 19, on-feedback 17 and maximum 21 the time
                    // fraction is 0.5.
                    onFeedbackResetAnimator.setCurrentFraction((targetThumbRadius - thumbOnFeedbackRadius) / (thumbMaxRadiusValue - thumbOnFeedbackRadius));
                    onFeedbackResetAnimator.start();
                    this.checked = true;
                }
            }
            // pendingNotify is set only when the gesture ended in a different state from the one
            // last reported.
            if (this.checked != this.lastChecked) {
                this.pendingNotify = true;
            }
            lastChecked = this.checked;
            this.touchState = STATE_IDLE;
            return true;
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            // A drag has already toggled through the move handler, so release only settles the
            // radius and reports the result; it does not toggle again.
            if (this.touchState == STATE_DRAGGING) {
                offFeedbackAnimator.cancel();
                onFeedbackAnimator.cancel();
                if (!this.offAnimator.isRunning() && !this.onAnimator.isRunning()) {
                    if (this.animationProgress == 0.0f) {
                        // See the cancel branch for how this fraction resumes from the current
                        // radius.
                        offFeedbackResetAnimator.setCurrentFraction((thumbOffFeedbackRadius - currentThumbRadius) / (thumbOffFeedbackRadius - thumbMinRadiusValue));
                        offFeedbackResetAnimator.start();
                        this.checked = DEFAULT_FLAG;
                    } else if (this.animationProgress == 1.0f) {
                        onFeedbackResetAnimator.setCurrentFraction((targetThumbRadius - thumbOnFeedbackRadius) / (thumbMaxRadiusValue - thumbOnFeedbackRadius));
                        onFeedbackResetAnimator.start();
                        this.checked = true;
                    }
                }
                if (this.checked != this.lastChecked) {
                    this.pendingNotify = true;
                }
                // Vibrates only when the drag actually changed the state.
                if (lastChecked != checked && lraSupported) {
                    triggerVibration();
                }
                lastChecked = this.checked;
                // Lets the parent intercept again after a drag has ended.
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            // A tap with no drag toggles to the opposite state.
            if (this.checked) {
                this.onAnimator.cancel();

                offFeedbackAnimator.cancel();
                onFeedbackAnimator.cancel();
                // Starts the off run at 1 − progress so the thumb leaves from where it is:
                // progress 0.7 gives fraction 0.3, which a linear run would map back to 0.7.
                offAnimator.setCurrentFraction(1f - this.animationProgress);
                offAnimator.start();
                this.checked = DEFAULT_FLAG;
                lastChecked = DEFAULT_FLAG;
                if (lraSupported) {
                    triggerVibration();
                }
            } else if (!this.checked) {
                // Stops the opposite run first so the two animators don't fight over
                // animationProgress.
                this.offAnimator.cancel();

                offFeedbackAnimator.cancel();
                onFeedbackAnimator.cancel();
                // The on run goes 0→1, so its fraction is the progress itself.
                onAnimator.setCurrentFraction(this.animationProgress);

                this.onAnimator.start();
                this.checked = true;
                lastChecked = true;
                if (lraSupported) {
                    triggerVibration();
                }
            }
            // Notice goes out from the end callback of the run just started.
            this.pendingNotify = true;
            lastChecked = this.checked;
            return true;
        }
        // Actions other than down, up, cancel and move are taken without effect.
        if (actionMasked != MotionEvent.ACTION_MOVE) {
            return true;
        }
        // Once the horizontal movement passes touchSlop, the gesture becomes a drag and both
        // reference points move to the current x.
        if (this.touchState == STATE_PRESSED) {
            float x = motionEvent.getX();
            if (((float) Math.abs(x - this.touchDownX)) > ((float) this.touchSlop)) {
                this.touchState = STATE_DRAGGING;
                // Stops a scrolling parent from taking over the gesture once it is a horizontal
                // drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.touchDownX = x;
                this.dragStartX = x;
            }
            return true;
        }
        if (this.touchState == STATE_DRAGGING) {

            // Updated every move; the drag maths below uses dragStartX instead.
            this.touchDownX = motionEvent.getX();
            // Always taken, because systemVersion is fixed at 13.
            if (this.systemVersion >= 9.0d) {
                int direction = this.rtl ? 1 : -1;
                // Drag offset measured from where the drag began, signed so that moving toward the
                // "on" end is positive in both directions. With rtl false the factor is -1, so offset
                // = x - dragStartX; with rtl true a leftward drag is positive, which matches the
                // mirrored canvas in onDraw.
                float offset = (this.dragStartX - motionEvent.getX()) * ((float) direction);
                float progress;
                // Offsets past ±thumbEndX clamp to 1 or 0. For example, with thumbEndX 40, an
                // unchecked drag of +20 gives 0.5 and a checked drag of −20 gives 0.5.
                if (offset >= 0.0f && offset <= this.thumbEndX) {
                    progress = this.checked ? 1.0f : offset / this.thumbEndX;
                } else if (offset < 0.0f && offset >= -this.thumbEndX) {
                    progress = this.checked ? (float) ((offset / this.thumbEndX) + 1.0d) : 0.0f;
                } else if (offset > this.thumbEndX) {
                    progress = 1.0f;
                } else {
                    progress = 0.0f;
                }
                this.dragProgress = progress;
                // Thresholds of 0.6 and 0.4 give hysteresis: after a drag turns the button on at
                // +20, it turns off again only once the offset falls below −16 (−16/40 + 1 = 0.6).
                if (this.checked && this.dragProgress < 0.6d) {

                    this.onAnimator.cancel();
                    // Overshoot is used for drag toggles only; the end listener puts the default
                    // back.
                    this.offAnimator.setInterpolator(this.overshootInterpolator);

                    offAnimator.setCurrentFraction(1f - this.animationProgress);
                    offAnimator.start();
                    this.checked = DEFAULT_FLAG;
                } else if (!this.checked && this.dragProgress > 0.4d) {
                    this.offAnimator.cancel();
                    this.onAnimator.setInterpolator(this.overshootInterpolator);

                    onAnimator.setCurrentFraction(this.animationProgress);
                    this.onAnimator.start();
                    this.checked = true;
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Toggles with an animation and sets pendingNotify, so the listener hears after the
        // animation ends.
        if (isEnabled()) {
            if (this.checked) {
                // start() begins from the animator's first value, not from the current progress.
                this.offAnimator.start();
                this.checked = DEFAULT_FLAG;
                lastChecked = DEFAULT_FLAG;
            } else {
                this.onAnimator.start();
                this.checked = true;
                lastChecked = true;
            }
            this.pendingNotify = true;
            return true;
        } else {
            // A disabled button falls back to the ImageView click handling and does not toggle.
            return super.performClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Ignored when locked, during an on/off or reset animation, or when the state is
        // unchanged.
        if (!this.checkLocked && !animating && this.checked != checked) {
            // Jumps straight to the end position with no animation, and the listener is not
            // called.
            this.animationProgress = checked ? 1.0f : 0.0f;
            // Both radii go back to rest so no press-feedback size stays on screen.
            currentThumbRadius = (float) thumbMinRadiusValue;
            targetThumbRadius =  (float) thumbMaxRadiusValue;

            if(newStyleEnabled){
                updateNewStyleFrame();
            }else{
                updateOldStyleFrame();
            }
            this.checked = checked;
            lastChecked = checked;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling changes the drawable state, so colors are resolved again.
        super.setEnabled(enabled);
        refreshState();
    }

    /**
     * Sets the flag only; it starts no drawable and does not redraw.
     */
    public void setLoadingStatu(boolean loading) {
        this.loading = loading;
    }

    /**
     * Called after a toggle animation finishes, with the new state; passing null stops the
     * notices.
     */
    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener onBBKCheckedChangeListener) {
        this.checkedChangeListener = onBBKCheckedChangeListener;
    }

    /**
     * Only the old-style draw uses this bitmap, and the next color update in that style replaces
     * it. A null drawable is ignored.
     */
    public void setThumbDrawale(Drawable drawable) {
        if (drawable != null) {
            this.thumbBitmap = drawableToBitmap(drawable);
            invalidate();
        }
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so it switches without animation and without a listener call.
        setChecked(!this.checked);
    }

    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    /**
     * Status handed to applyStatus; only state is read there, as one of the four constants below.
     */
    public static class ButtonStatus {
        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_FORCE_DRAW = 2;
        public static final int STATE_DONE = 3;
        float progress;
        int state;
    }

}
