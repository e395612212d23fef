/*
 * Builds styled text by finding keywords in a string and attaching a foreground color span or a
 * clickable span over each match. Only one occurrence per keyword is marked: the first, or for the
 * color variants optionally the last. Keywords that do not occur are skipped. The String-color
 * overloads parse the color with Color.parseColor and delegate to the int version.
 */
package com.vivo.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {
  public static SpannableStringBuilder applyColorSpans(String text, String[] keywordArr, @androidx.annotation.ColorInt int color) {
    return applyColorSpans(text, keywordArr, color, false);
  }

  public static SpannableStringBuilder applyColorSpans(String text, String[] keywordArr, int color, boolean lastIndexOf) {
    SpannableStringBuilder sb = new SpannableStringBuilder(text);
    for (String keyword : keywordArr) {
      // Example: in "a b a" the keyword "a" gives start 0 normally and 4 with lastIndexOf, so the
      // span covers 4 to 5.
      int start = lastIndexOf ? text.lastIndexOf(keyword) : text.indexOf(keyword);
      if (start == -1) {
        continue;
      }
      int end = start + keyword.length();
      // Exclusive on both ends, so text later inserted at either edge of the keyword is not
      // colored.
      sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return sb;
  }

  public static SpannableStringBuilder applyColorSpans(String text, String[] keywordArr, String color) {
    return applyColorSpans(text, keywordArr, color, false);
  }

  public static SpannableStringBuilder applyColorSpans(String text, String[] keywordArr, String color, boolean lastIndexOf) {
    return applyColorSpans(text, keywordArr, Color.parseColor(color), lastIndexOf);
  }

  public static SpannableStringBuilder applyClickableSpans(String text, String[] keywordArr, ClickableSpan[] clickableSpans) {
    SpannableStringBuilder sb = new SpannableStringBuilder(text);
    for (int i = 0; i < keywordArr.length; i++) {
      String keyword = keywordArr[i];
      int start = text.indexOf(keyword);
      if (start == -1) {
        continue;
      }
      int end = start + keyword.length();
      // Spans are paired with keywords by index, so clickableSpans must have at least as many
      // entries as keywordArr.
      sb.setSpan(clickableSpans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return sb;
  }
}
