/*
 * Turns exceptions into text and into a short fingerprint. computeHash walks to the deepest cause
 * and builds its stack trace. Each frame is cut down to its "(File:line)" part and any
 * "UidRecord{...}" body is collapsed. md5 then hashes that text into 32 lowercase hex characters,
 * so throws from the same code lines with the same root message share one value. toDetailedString
 * instead gives a readable dump of the top-level throwable. All methods are static and keep no
 * state besides the log tag.
 */
package com.vivo.vcodeimpl.event.exception;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ExceptionUtils
{
  private static final String TAG = TagUtil.getTag(ExceptionUtils.class);
  
  public static String md5(String text)
  {
    // A null input and a missing MD5 provider both give the same fixed 32-character fallback
    // instead of throwing.
    if (text == null)
    {
      LogUtil.logError(TAG, "invalid parameter in computeHash(String)");
      return "00000000000000000000000000000000";
    }
    MessageDigest digest = null;
    try
    {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      LogUtil.logError(TAG, "compute MD5 error: " + e);
    }
    if (digest != null)
    {
      digest.update(text.getBytes());
      byte[] digestBytes = digest.digest();
      StringBuilder builder = new StringBuilder();
      int length = digestBytes.length;
      int index = 0;
      int value;
      // Each digest byte becomes exactly two hex characters, so the 16-byte MD5 result gives 32. A
      // signed byte such as -1 is lifted to 255 and printed as "ff", and a value below 16 such as
      // 10 gets a leading zero to become "0a".
      while (index < length)
      {
        value = digestBytes[index];
        int unsignedValue = value;
        if (value < 0) {
          unsignedValue = value + 256;
        }
        value = unsignedValue;
        if (unsignedValue < 16)
        {
          builder.append("0");
          value = unsignedValue;
        }
        builder.append(Integer.toHexString(value));
        index += 1;
      }
      return builder.toString().replaceAll("@\\p{XDigit}+", "");
    }
    return "00000000000000000000000000000000";
  }
  
  public static String computeHash(Throwable throwable)
  {
    if (throwable == null)
    {
      LogUtil.logError(TAG, "invalid parameter in computeHash(Throwable)");
      return "00000000000000000000000000000000";
    }
    return md5(buildStackTraceString(throwable, true));
  }
  
  // Describes the root cause; when normalizing, frames keep only their source location.
  private static String buildStackTraceString(Throwable throwable, boolean normalize)
  {
    if (throwable == null) {
      return null;
    }
    // Recursion follows getCause down to the last link, so only the deepest cause's message and
    // frames go into the text and the wrapping exceptions are ignored.
    Throwable cause = throwable.getCause();
    if (cause != null) {
      return buildStackTraceString(cause, normalize);
    }
    StringBuilder builder = new StringBuilder();
    // The throwable's toString puts its class name and message on the first line, so differing
    // messages give differing hashes.
    builder.append(throwable);
    builder.append("\n");
    StackTraceElement[] frames = throwable.getStackTrace();
    int count = frames.length;
    int index = 0;
    while (index < count)
    {
      String frame = frames[index].toString();
      String line = frame;
      if (normalize) {
        line = keepSourceLocation(frame);
      }
      builder.append(line);
      builder.append("\n");
      index += 1;
    }
    String text = builder.toString();
    // Each match runs to the last "}" on its line, since "." does not cross newlines; for example
    // "UidRecord{u0a12 fg}" becomes "UidRecord{...}".
    if (normalize) {
      return text.replaceAll("UidRecord\\{.*\\}", "UidRecord{...}");
    }
    return text;
  }
  
  // Drops the class and method part of a stack frame, keeping the "(File:line)" part.
  private static String keepSourceLocation(String frame)
  {
    if (frame != null)
    {
      int start = frame.indexOf("(");
      if (start != -1) {
        // For "com.a.B.run(B.java:42)" this yields "(B.java:42)"; a frame with no "(" or a null
        // frame comes back unchanged.
        return frame.substring(start).trim();
      }
    }
    return frame;
  }
  
  public static String toDetailedString(Throwable throwable)
  {
    if (throwable != null)
    {
      StringBuilder builder = new StringBuilder();
      builder.append(throwable);
      builder.append("\n");
      StackTraceElement[] frames = throwable.getStackTrace();
      int count = frames.length;
      int index = 0;
      while (index < count)
      {
        StackTraceElement frame = frames[index];
        builder.append("\tat ");
        builder.append(frame);
        builder.append("\n");
        index += 1;
      }
      // Suppressed throwables are listed by toString only, each after a tab, without their own
      // frames.
      if (throwable.getSuppressed().length > 0)
      {
        builder.append("\n");
        builder.append("Suppressed: ");
        builder.append("\n");
        Throwable[] suppressed = throwable.getSuppressed();
        count = suppressed.length;
        index = 0;
        while (index < count)
        {
          Throwable suppressedThrowable = suppressed[index];
          builder.append("\t");
          builder.append(suppressedThrowable);
          index += 1;
        }
      }
      // Only the direct cause's toString is appended, and its frames and any deeper causes are
      // left out; a null throwable makes the whole method return null rather than an empty string.
      throwable = throwable.getCause();
      if (throwable != null)
      {
        builder.append("\n");
        builder.append("Caused by: ");
        builder.append("\n");
        builder.append("\t");
        builder.append(throwable);
        builder.append("\n");
      }
      return builder.toString();
    }
    return null;
  }
}
