/*
 * Shows the current time, a date line and, for Chinese-language locales, a lunar date in three
 * text views inflated from one layout. init decides the lunar view's visibility first, and
 * setupFonts and updateTimeAndDate then read that visibility, so their order matters.
 * updateTimeAndDate runs at construction, on each attach, and on every ACTION_TIME_TICK broadcast
 * while the view is attached. The public setters only restyle the views or change the stored date
 * pattern, which takes effect at the next update.
 */
package com.torviria.widget.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torviria.widget.guide.utils.VLunarUtils;
import com.torviria.widget.guide.utils.VTypefaceUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VClockWidget extends FrameLayout {
    private static final String FORMAT_TIME_12 = "hh:mm";
    private static final String FORMAT_TIME_24 = "HH:mm";
    /**
     * Pattern for the date line; it starts from a string resource and can be replaced through
     * setDateViewFormat.
     */
    private String DEFAULT_DATE_FORMAT;
    /**
     * Rewritten on every update from the system 12/24-hour setting, so the value set in init is
     * only a starting point.
     */
    private String DEFAULT_TIME_FORMAT;
    private String TAG = "VClockWidget";
    private TextView mTimeView;
    private TextView mDateView;
    private TextView mLunarDateView; // 农历日期
    private String mLunarWord;
    private Context mContext;
    private VLunarUtils.LunarDate mLunarDate;
    private VLunarUtils mLunarUtils;
    public VClockWidget(Context context) {
        this(context, null);
    }

    public VClockWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VClockWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        DEFAULT_DATE_FORMAT = getResources().getString(R.string.clockGuide_date_format_no_year);
        DEFAULT_TIME_FORMAT = FORMAT_TIME_24;
        View view = LayoutInflater.from(context).inflate(R.layout.torviria_guideview_vigour_clock_view_rom13_5, this);
        mTimeView = view.findViewById(R.id.times);
        mDateView = view.findViewById(R.id.dates);
        mLunarDateView = view.findViewById(R.id.lunars);

        mLunarUtils = new VLunarUtils(context);
        // Only the language code is checked, so any Chinese region shows the lunar line. Other
        // languages hide it and get an empty prefix, and the later visibility checks then skip the
        // lunar work.
        if("zh".equals(Locale.getDefault().getLanguage())){
            mLunarDateView.setVisibility(View.VISIBLE);
            mLunarWord = context.getResources().getString(R.string.lunarWord);
        }else{
            mLunarDateView.setVisibility(View.GONE);
            mLunarWord = "";
        }

        setupFonts();
        updateTimeAndDate();

    }

    private void setupFonts() {
        Typeface timeTypeFace = Typeface.DEFAULT;
        // The bundled time font is used only when VTypefaceUtils.isDefaultFont() returns true;
        // otherwise the system default typeface stays.
        if(VTypefaceUtils.isDefaultFont()){
            timeTypeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/fliptime_stardart_bold.ttf");//自定义字体
        }
        mTimeView.setTypeface(timeTypeFace);
        mDateView.setTypeface(VTypefaceUtils.getHanYiTypeface(75, Typeface.NORMAL, true, true));
        if(mLunarDateView.getVisibility() != View.GONE){
            mLunarDateView.setTypeface(VTypefaceUtils.getHanYiTypeface(75, Typeface.NORMAL, true, true));
        }
    }

    private void updateTimeAndDate() {
        Calendar calendar = Calendar.getInstance();

        // Read on every update, so a change to the system setting shows at the next minute tick.
        Boolean is24Hour = DateFormat.is24HourFormat(mContext); //24小时还是12小时
        if (is24Hour) {
            DEFAULT_TIME_FORMAT = FORMAT_TIME_24;
        } else {
            DEFAULT_TIME_FORMAT = FORMAT_TIME_12;
        }
        // hh gives a two-digit 12-hour value: 14:05 prints as 02:05 here, while HH prints 14:05.
        SimpleDateFormat timeFormat = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        String timeString = timeFormat.format(calendar.getTime());
        mTimeView.setText(timeString);

        SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
        String dateString = dateFormat.format(calendar.getTime());
        // In 12-hour mode the AM/PM marker goes onto the date line rather than the time.
        // Calendar.AM_PM is 0 before noon, so index 0 of the locale's marker array is used then
        // and index 1 afterwards, each with a leading space.
        if (!is24Hour) { //12小时，上下午
            DateFormatSymbols symbols = new DateFormatSymbols();
            String amPmStrings[] = symbols.getAmPmStrings();
            String am = " " + amPmStrings[0];
            String pm = " " + amPmStrings[1];
            dateString += calendar.get(Calendar.AM_PM) == 0 ? am : pm;
        }
        mDateView.setText(dateString);

        if(mLunarDateView.getVisibility() == View.VISIBLE){
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
            int m = calendar.get(Calendar.MONTH);
            int y = calendar.get(Calendar.YEAR);
            if(mLunarUtils != null){
                mLunarDate = mLunarUtils.CalendarSolarToLundarNoYear(y, m, day);
                // The localized lunar prefix read in init is joined with the date text of the
                // converted result.
                mLunarDateView.setText(mLunarWord+mLunarDate.mDate);
            }
        }
    }

    /**
     * Acts only on the minute tick, which the platform broadcasts once per minute; any other
     * action is ignored.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                updateTimeAndDate();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshes at once so the display does not stay stale until the first tick arrives.
        updateTimeAndDate();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on each attach and unregistered on each detach.
        mContext.registerReceiver(mTimeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mContext != null && mTimeReceiver != null) {
            mContext.unregisterReceiver(mTimeReceiver);
        }
    }

    public void setDateViewFormat(String format){
        // Only stores the pattern; the date line changes at the next update.
        if(mDateView != null && format != ""){
            DEFAULT_DATE_FORMAT = format;
        }
    }

    public void setDateViewTextColor(int color){
        // A color of 0 is ignored, so fully transparent black cannot be set through this method;
        // the same holds for the other color setters.
        if(mDateView != null && color != 0){
            mDateView.setTextColor(color);
        }
    }

    public void setDateViewTextSize(float size){
        if(mDateView != null){
            // Size is taken in raw pixels, not scaled sp.
            mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setLunarDateViewTextColor(int color){
        if(mLunarDateView != null && color != 0){
            mLunarDateView.setTextColor(color);
        }
    }

    public void setLunarDateViewTextSize(float size){
        if(mLunarDateView != null){
            mLunarDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTimeViewTextColor(int color){
        if(mTimeView != null && color != 0){
            mTimeView.setTextColor(color);
        }
    }

    public void setTimeViewTextSize(float size){
        if(mTimeView != null){
            mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

}
