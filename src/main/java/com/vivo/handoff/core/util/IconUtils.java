package com.vivo.handoff.core.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.vivo.handoff.core.phone.PhoneCallSupport;
import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.tools.AppTools;

/**
 * Names and figures the settings rows show for an app entry.
 */
public final class IconUtils {
    /** The phone (call) entry, named by the settings rather than by an installed app. */
    private static final String PHONE_APP_ID = "90001";

    private IconUtils() {
    }

    /**
     * The entry's title: the call entry's own name, else the installed app's label ("" when the
     * package is not installed).
     */
    public static CharSequence getAppLabel(Context context, String packageName, String appId) {
        if (TextUtils.equals(appId, PHONE_APP_ID)) {
            return context.getString(PhoneCallSupport.isCallShareSupported(context)
                    ? R.string.handoff_call_share : R.string.handoff_set_phone_app_name);
        }
        CharSequence label = AppTools.getAppName(context, packageName);
        return label == null ? "" : label;
    }

    /**
     * A data amount in bytes as the user reads it (for example "1.2 MB").
     */
    public static String formatDataUsage(Context context, long bytes) {
        return Formatter.formatShortFileSize(context, bytes);
    }

    /**
     * A settings row's background: a grey ripple when pressed over a transparent row.
     */
    public static Drawable createItemBackground() {
        return new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), null, new ColorDrawable(Color.WHITE));
    }

    /**
     * A bound device's icon: the base drawable with the device type's glyph drawn at its centre.
     */
    public static Drawable createIcon(int baseRes, String glyph) {
        Context context = ActivityThread.currentApplication();
        Drawable base = context.getDrawable(baseRes);
        return new LayerDrawable(new Drawable[]{base, new GlyphDrawable(glyph)});
    }

    /** Draws one short text centred in its bounds. */
    private static final class GlyphDrawable extends Drawable {
        private final String glyph;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphDrawable(String glyph) {
            this.glyph = glyph == null ? "" : glyph;
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            paint.setTextSize(b.height() * 0.4f);
            canvas.drawText(glyph, b.exactCenterX(), b.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
