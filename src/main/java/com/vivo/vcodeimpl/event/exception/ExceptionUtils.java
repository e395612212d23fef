package com.vivo.vcodeimpl.event.exception;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers that turn a Throwable into text or a fingerprint; each method handles null input instead
 * of throwing.
 */
public class ExceptionUtils
{
  private static final String TAG = TagUtil.getTag(ExceptionUtils.class);
  
  /**
   * Hex MD5 of the string's bytes in the platform default charset. Null input and a missing MD5
   * provider both yield a fixed string of 32 zeros, the same width as a real digest.
   */
  public static String md5(String paramString)
  {
    if (paramString == null)
    {
      LogUtil.logError(TAG, "invalid parameter in computeHash(String)");
      return "00000000000000000000000000000000";
    }
    MessageDigest localMessageDigest = null;
    try
    {
      localMessageDigest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      LogUtil.logError(TAG, "compute MD5 error: " + localNoSuchAlgorithmException);
    }
    if (localMessageDigest != null)
    {
      localMessageDigest.update(paramString.getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      StringBuilder localStringBuilder = new StringBuilder();
      int i = arrayOfByte.length;
      int k = 0;
      int j;
      while (k < i)
      {
        // Bytes are signed, so negatives are shifted into 0..255: -1 becomes 255 and prints "ff".
        j = arrayOfByte[k];
        int m = j;
        if (j < 0) {
          m = j + 256;
        }
        j = m;
        // Pads values below 16 to two digits, e.g. 10 prints "0a" rather than "a", so 16 digest
        // bytes always give 32 characters.
        if (m < 16)
        {
          localStringBuilder.append("0");
          j = m;
        }
        localStringBuilder.append(Integer.toHexString(j));
        k += 1;
      }
      return localStringBuilder.toString().replaceAll("@\\p{XDigit}+", "");
    }
    return "00000000000000000000000000000000";
  }
  
  /**
   * Fingerprint of the deepest cause: its toString plus frames cut down to "(File:line)", so
   * traces that differ only in class or method names hash alike.
   */
  public static String computeHash2(Throwable paramThrowable)
  {
    if (paramThrowable == null)
    {
      LogUtil.logError(TAG, "invalid parameter in computeHash(Throwable)");
      return "00000000000000000000000000000000";
    }
    return md5(buildStackTraceString(paramThrowable, true));
  }
  
  // Describes the root cause; when normalizing, frames keep only their source location.
  private static String buildStackTraceString(Throwable paramThrowable, boolean paramBoolean)
  {
    if (paramThrowable == null) {
      return null;
    }
    // Only the root cause is described; frames and messages of wrapping exceptions never reach the
    // hash.
    Throwable localThrowable = paramThrowable.getCause();
    if (localThrowable != null) {
      return buildStackTraceString(localThrowable, paramBoolean);
    }
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(paramThrowable);
    localStringBuilder.append("\n");
    StackTraceElement[] arrayOfStackTraceElement = paramThrowable.getStackTrace();
    int j = arrayOfStackTraceElement.length;
    int i = 0;
    while (i < j)
    {
      String str = arrayOfStackTraceElement[i].toString();
      String localObject2 = str;
      if (paramBoolean) {
        localObject2 = keepSourceLocation(str);
      }
      localStringBuilder.append(localObject2);
      localStringBuilder.append("\n");
      i += 1;
    }
    String localObject = localStringBuilder.toString();
    if (paramBoolean) {
      // Collapses whatever sits inside UidRecord{...}, so differing contents there don't change
      // the hash. ".*" does not cross a newline but is greedy, so it runs to the last '}' on that
      // line.
      return localObject.replaceAll("UidRecord\\{.*\\}", "UidRecord{...}");
    }
    return localObject;
  }
  
  // Drops the class and method part of a stack frame, keeping the "(File:line)" part.
  private static String keepSourceLocation(String paramString)
  {
    if (paramString != null)
    {
      // The first '(' starts the location: "a.B.run(B.java:12)" becomes "(B.java:12)". A frame
      // with no '(' is kept whole.
      int i = paramString.indexOf("(");
      if (i != -1) {
        return paramString.substring(i).trim();
      }
    }
    return paramString;
  }
  
  /**
   * Readable dump of one throwable: its frames, the toString of each suppressed throwable, and
   * only the toString of the direct cause, with none of the cause's frames. Returns null for null
   * input.
   */
  public static String toDetailedString(Throwable paramThrowable)
  {
    if (paramThrowable != null)
    {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(paramThrowable);
      localStringBuilder.append("\n");
      StackTraceElement[] arrayOfStackTraceElement = paramThrowable.getStackTrace();
      int j = arrayOfStackTraceElement.length;
      int i = 0;
      while (i < j)
      {
        StackTraceElement localStackTraceElement = arrayOfStackTraceElement[i];
        localStringBuilder.append("\tat ");
        localStringBuilder.append(localStackTraceElement);
        localStringBuilder.append("\n");
        i += 1;
      }
      if (paramThrowable.getSuppressed().length > 0)
      {
        localStringBuilder.append("\n");
        localStringBuilder.append("Suppressed: ");
        localStringBuilder.append("\n");
        Throwable[] arrayOfThrowable = paramThrowable.getSuppressed();
        j = arrayOfThrowable.length;
        i = 0;
        while (i < j)
        {
          Throwable localThrowable = arrayOfThrowable[i];
          localStringBuilder.append("\t");
          localStringBuilder.append(localThrowable);
          i += 1;
        }
      }
      paramThrowable = paramThrowable.getCause();
      if (paramThrowable != null)
      {
        localStringBuilder.append("\n");
        localStringBuilder.append("Caused by: ");
        localStringBuilder.append("\n");
        localStringBuilder.append("\t");
        localStringBuilder.append(paramThrowable);
        localStringBuilder.append("\n");
      }
      return localStringBuilder.toString();
    }
    return null;
  }
}
