/*
 * Makes a text view scroll its text as a single-line marquee on ROM 4.5 and later. The ROM check
 * falls back to version 11.0 when the version can't be read, so in that case the marquee is also
 * turned on.
 */
package com.vivo.vivotitleview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * On ROM 4.5 and later, shows a single-line marquee and always reports focus.
 */
public class MarqueeTextView extends TextView {
   public MarqueeTextView(Context context) {
      this(context, null);
   }

   public MarqueeTextView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0);
   }

   public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);

      if (FtDeviceUtils.isRomVersionAtLeast4_5()) {
         setSingleLine();
         setEllipsize(TextUtils.TruncateAt.MARQUEE);
         setFocusable(true);
      }
   }

   @Override
   public boolean isFocused() {
      // A marquee scrolls only while its view counts as focused, so reporting focus keeps the text
      // moving without real input focus; the ROM version is read again on every call.
      if (FtDeviceUtils.isRomVersionAtLeast4_5()) {
         return true;
      }

      return super.isFocused();
   }
}
