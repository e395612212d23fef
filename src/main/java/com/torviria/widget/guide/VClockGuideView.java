/*
 * Builds a full-screen mask that shows a clock widget and a guide text over an activity's content,
 * with a fill or blur behind them. The Builder creates the view and writes its fields directly;
 * the fields start from styled attributes or library defaults. show inflates the mask layout into
 * the view, styles the clock and text from those fields, and posts adding itself to
 * mContentParent; dismiss posts the removal and notifies the listener at once. A parent must be
 * set through setMaskActivity or setMaskContainer before show, and setStationaryBlur must come
 * before setBlurBitmap, because it creates the blur helper.
 */
package com.torviria.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.widget.guide.utils.VBlurUtils;
import com.torviria.widget.guide.utils.VFontSizeLimitUtils;
import com.torviria.widget.guide.utils.VLogUtils;
import com.torviria.widget.guide.utils.VTypefaceUtils;

import java.lang.ref.WeakReference;

public class VClockGuideView extends FrameLayout {

    private Context mContext;
    private Activity mMaskActivity;

    /**
     * This is the container the mask is added to and removed from; it must be non-null before
     * show, dismiss or the first draw.
     */
    private ViewGroup mContentParent;

    private OnMaskDismissListener mOnDismissListener;

    private Rect mContentRect;
    /**
     * This is the colour onDraw actually paints. It is derived from mGuideBackgroundColor only
     * inside show.
     */
    private int mBgColor;

    private int mMaskLayout;

    private int mClockGuideViewId;
    private int mGuideTextViewId;

    private int mGuideTextView_Color;
    private float mGuideTextView_Size;
    private CharSequence mGuideTextViewText;

    private int mGuideBackgroundColor;

    private int mClockWidget_TimeView_Color;
    private int mClockWidget_DateView_Color;
    private int mClockWidget_LunarDateView_Color;

    private float mClockWidget_TimeView_Size;
    private float mClockWidget_DateView_Size;
    private float mClockWidget_LunarDateView_Size;

    private String mClockWidget_DateView_Format;

    /**
     * inflate with attachToRoot true returns this view itself, so lookups through this field
     * search the inflated children.
     */
    private View mMaskLayoutView;

    private VClockWidget mClockWidget;
    private TextView mGuideTextView;

    /**
     * When true, the solid fill is skipped and mBlurUtils is driven at show, dismiss and detach.
     */
    private boolean isStationaryBlur = false;
    private VBlurUtils mBlurUtils = null;

    public VClockGuideView(Context context) {
        this(context, null);
    }

    public VClockGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VClockGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr reaches only the attribute lookup below, not the superclass.
        super(context, attrs);
        mContext = context;
        init();

        // Values come from the XML attributes, then the theme attribute, then the default style;
        // each getter falls back to a library default when none of these supplies one.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VClockGuideView,
                defStyleAttr, R.style.Vigour_Widget_VClockGuideView);
        mClockGuideViewId = a.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskImageViewId, R.id.clockGuide_clock);
        mGuideTextViewId = a.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskTextViewId, R.id.clockGuide_textview);
        mGuideTextViewText = a.getString(R.styleable.VClockGuideView_clockGuideViewMaskTextViewText);
        mMaskLayout = a.getResourceId(R.styleable.VClockGuideView_clockGuideViewMaskLayout, R.layout.torviria_guideview_vigour_default_clock_mask_layout_rom13_5);
        // The default fill is black at alpha 0x99, which is 153 of 255, about 60% opaque.
        mGuideBackgroundColor = a.getColor(R.styleable.VClockGuideView_clockGuideViewMaskBackgroundColor, 0x99000000);
        mGuideTextView_Color = a.getColor(R.styleable.VClockGuideView_clockGuideViewMaskTextViewColor, Color.WHITE);
        // Sizes are read as whole pixels and kept as floats; show applies the guide text size in
        // pixel units.
        mGuideTextView_Size = a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewMaskTextViewSize, getResources().getDimensionPixelSize(R.dimen.clockguide_textview_text_size));
        mClockWidget_TimeView_Color = a.getColor(R.styleable.VClockGuideView_clockGuideViewTimeViewColor, Color.WHITE);
        mClockWidget_DateView_Color = a.getColor(R.styleable.VClockGuideView_clockGuideViewDateViewColor, Color.WHITE);
        mClockWidget_LunarDateView_Color = a.getColor(R.styleable.VClockGuideView_clockGuideViewLunarDateViewColor, Color.WHITE);

        mClockWidget_TimeView_Size = a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewTimeViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_time_text_size));
        mClockWidget_DateView_Size = a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewDateViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_date_text_size));
        // This has no fallback, so the format stays null unless an attribute or
        // setMaskClockWidgetDateFormat supplies one.
        mClockWidget_DateView_Format = a.getString(R.styleable.VClockGuideView_clockGuideViewDateViewFormat);
        mClockWidget_LunarDateView_Size = a.getDimensionPixelSize(R.styleable.VClockGuideView_clockGuideViewLunarDateViewSize, getResources().getDimensionPixelSize(R.dimen.clockwidget_lunardate_text_size));

        a.recycle();
    }

    /**
     * Keeps the RGB bits and scales only the alpha by f. For 0x99000000 with f 0.5, the alpha
     * becomes (int)(153 * 0.5) = 76, which gives 0x4C000000. The only call uses 1.0, which returns
     * the colour unchanged.
     */
    private int getDisableColor(int color, float f) {
        int i = 16777215 & color;
        return ((int) (f * ((float) Color.alpha(color)))) << 24 | i;
    }

    private void init() {
        // ViewGroups skip onDraw by default, so without this line the background fill would never
        // be painted.
        setWillNotDraw(false);
        mContentRect = new Rect();
    }

    public void dismiss() {
        VLogUtils.d("[Enter dismiss], Information: " + this.toString());
        // The removal is posted to the parent's queue, so the view stays attached until that
        // runnable runs, while the listener below is called immediately.
        mContentParent.post(new Runnable() {
            @Override
            public void run() {
                mContentParent.removeView(VClockGuideView.this);
            }
        });

        if (mOnDismissListener != null) {
            mOnDismissListener.onMaskDismiss();
        }

        // mBlurUtils exists whenever this flag is true, since setStationaryBlur is the only place
        // that sets either of them.
        if(isStationaryBlur) {
            mBlurUtils.recycleRes();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(isStationaryBlur) {
            mBlurUtils.dissMissBlur();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!isStationaryBlur) {
            // onDraw runs before FrameLayout draws its children, so this fill covers the whole
            // view beneath the clock and the text.
            canvas.drawColor(mBgColor);
        }
        // This runs on every frame, so mContentParent must be set by the time the view first
        // draws.
        mContentParent.getGlobalVisibleRect(mContentRect);
    }

    public VClockGuideView setOnDismissListener(OnMaskDismissListener l) {
        mOnDismissListener = l;
        return this;
    }

    public void show() {
        VLogUtils.d("[Enter show], Information: " + this.toString());
        // Every call inflates the mask layout into this view again.
        mMaskLayoutView = LayoutInflater.from(mContext).inflate(mMaskLayout, this, true);

        // The add is posted, so the styling below runs on the inflated children before the view
        // joins the parent.
        mContentParent.post(new Runnable() {
            @Override
            public void run() {
                mContentParent.addView(VClockGuideView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });

        // The layout must hold a VClockWidget under mClockGuideViewId and a TextView under
        // mGuideTextViewId, or these casts and calls fail.
        mClockWidget = (VClockWidget) mMaskLayoutView.findViewById(mClockGuideViewId);
        mClockWidget.setTimeViewTextColor(mClockWidget_TimeView_Color);
        mClockWidget.setTimeViewTextSize(mClockWidget_TimeView_Size);
        mClockWidget.setDateViewTextColor(mClockWidget_DateView_Color);
        mClockWidget.setDateViewTextSize(mClockWidget_DateView_Size);
        mClockWidget.setDateViewFormat(mClockWidget_DateView_Format);
        mClockWidget.setLunarDateViewTextColor(mClockWidget_LunarDateView_Color);
        mClockWidget.setLunarDateViewTextSize(mClockWidget_LunarDateView_Size);

        mGuideTextView = (TextView) mMaskLayoutView.findViewById(mGuideTextViewId);
        mGuideTextView.setTypeface(VTypefaceUtils.getHanYiTypeface(75, 0, true, true));
        mGuideTextView.setTextColor(mGuideTextView_Color);
        // Pixel units match how the size was read from resources and how setMaskTextSize takes it.
        mGuideTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mGuideTextView_Size);
        VFontSizeLimitUtils.resetFontsizeIfneeded(mContext,mGuideTextView,5);
        mGuideTextView.setText(mGuideTextViewText);

        // Because the colour is computed here, a background set after show is not painted until
        // the next show.
        mBgColor = getDisableColor(mGuideBackgroundColor, 1.0F);

        if(isStationaryBlur) {
            mBlurUtils.startBlur();
        }
    }

    /**
     * Each setter writes straight into the built view and returns this for chaining, and each one
     * does nothing when no view exists. show reads the fields once, so setters have to run before
     * it.
     */
    public static class Builder {

        private WeakReference<Context> contextWeakReference;
        private WeakReference<Activity> activityReference;

        private VClockGuideView mClockGuideView;

        public Builder(Context context) {
            contextWeakReference = new WeakReference<>(context);
            // The reference has just been created from context, so this check fails only when
            // context is null; in that case every setter skips and build returns null.
            if (contextWeakReference.get() != null) {
                mClockGuideView = new VClockGuideView(context);
            }
        }

        public VClockGuideView build() {
            return mClockGuideView;
        }

        public Builder setBlurBitmap(Bitmap blurBitmap) {
            // The bitmap is dropped unless setStationaryBlur has already created mBlurUtils.
            if((blurBitmap != null) && mClockGuideView != null && mClockGuideView.mBlurUtils != null) {
                mClockGuideView.mBlurUtils.setBitmap(blurBitmap);
            }
            return this;
        }

        public Builder setMaskActivity(Activity activity) {
            // The view keeps a strong reference to the activity and uses its content frame as the
            // parent; a later setMaskContainer replaces that parent, and the reverse also holds.
            activityReference = new WeakReference<>(activity);
            if (activityReference.get() != null && mClockGuideView != null) {
                mClockGuideView.mMaskActivity = activityReference.get();
                mClockGuideView.mContentParent = (ViewGroup) activityReference.get().findViewById(android.R.id.content);
            }
            return this;
        }

        public Builder setMaskBgColor(int backgroundColor) {
            if (mClockGuideView != null) {
                mClockGuideView.mGuideBackgroundColor = backgroundColor;
            }
            return this;
        }

        public Builder setMaskClockWidgetDateColor(int DateView_Color) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_DateView_Color = DateView_Color;
            }
            return this;
        }

        public Builder setMaskClockWidgetDateFormat(String DateView_Format) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_DateView_Format = DateView_Format;
            }
            return this;
        }

        public Builder setMaskClockWidgetDateSize(float DateView_Size) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_DateView_Size = DateView_Size;
            }
            return this;
        }

        public Builder setMaskClockWidgetLunarDateColor(int LunarDateView_Color) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_LunarDateView_Color = LunarDateView_Color;
            }
            return this;
        }

        public Builder setMaskClockWidgetLunarDateSize(float LunarDateView_Size) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_LunarDateView_Size = LunarDateView_Size;
            }
            return this;
        }

        public Builder setMaskClockWidgetTimeColor(int TimeView_Color) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_TimeView_Color = TimeView_Color;
            }
            return this;
        }

        public Builder setMaskClockWidgetTimeSize(float TimeView_Size) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockWidget_TimeView_Size = TimeView_Size;
            }
            return this;
        }

        public Builder setMaskContainer(ViewGroup group) {
            if (mClockGuideView != null) {
                mClockGuideView.mContentParent = group;
            }
            return this;
        }

        public Builder setMaskLayout(int layout) {
            if (mClockGuideView != null) {
                mClockGuideView.mMaskLayout = layout;
            }
            return this;
        }

        /**
         * ids[0] is the clock widget id and ids[1] is the guide text id; an array shorter than two
         * throws.
         */
        public Builder setMaskLayoutViewIds(int[] ids) {
            if (mClockGuideView != null) {
                mClockGuideView.mClockGuideViewId = ids[0];
                mClockGuideView.mGuideTextViewId = ids[1];
            }
            return this;
        }

        public Builder setMaskText(CharSequence text) {
            if (mClockGuideView != null) {
                mClockGuideView.mGuideTextViewText = text;
            }
            return this;
        }

        public Builder setMaskTextColor(int textColor) {
            if (mClockGuideView != null) {
                mClockGuideView.mGuideTextView_Color = textColor;
            }
            return this;
        }

        public Builder setMaskTextSize(float textSize) {
            if (mClockGuideView != null) {
                mClockGuideView.mGuideTextView_Size = textSize;
            }
            return this;
        }

        public Builder setOnDismissListener(OnMaskDismissListener l) {
            if (mClockGuideView != null) {
                mClockGuideView.setOnDismissListener(l);
            }
            return this;
        }
        
        /**
         * A new helper is built on every call, even for false, so anything passed to an earlier
         * helper through setBlurBitmap is not carried over.
         */
        public Builder setStationaryBlur(boolean isStationaryBlur) {
            if (mClockGuideView != null) {
                mClockGuideView.isStationaryBlur = isStationaryBlur;
                mClockGuideView.mBlurUtils = new VBlurUtils(mClockGuideView, mClockGuideView.mContext);
            }
            return this;
        }
    }

    /**
     * dismiss calls this synchronously, before its posted removal of the view has run.
     */
    public interface OnMaskDismissListener {
        void onMaskDismiss();
    }
}
