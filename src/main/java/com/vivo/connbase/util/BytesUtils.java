/*
 * Static helpers for byte arrays: hex text, four-byte big-endian int packing and unpacking,
 * concatenation, equality, UTF-8 decoding and an all-zero test. intToBytes and bytesToInt are
 * inverses of each other. Other code in the document uses isAllZero and bytesEqual to compare
 * short hashes.
 */
package com.vivo.connbase.util;

import java.nio.charset.StandardCharsets;

import app.obvezo.ConnLog;

public class BytesUtils {
  private static final String TAG = "BytesUtils";

  public static String toHexString(byte[] b) {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than "ffffffff".
      String s = Integer.toHexString(b[i] & 0xFF);
      // Pads single-digit values so every byte takes two characters, e.g. 0x0A gives "a" and
      // becomes "0A" after upper-casing.
      if (s.length() == 1) {
        buffer.append("0");
      }
      buffer.append(s);
    }
    return buffer.toString().toUpperCase();
  }

  public static byte[] intToBytes(int i) {
    byte[] bs = new byte[4];
    // Big-endian order, most significant byte first: 258 becomes {0, 0, 1, 2}.
    bs[0] = (byte) ((i >> 24) & 0xFF);
    bs[1] = (byte) ((i >> 16) & 0xFF);
    bs[2] = (byte) ((i >> 8) & 0xFF);
    bs[3] = (byte) (i & 0xFF);
    return bs;
  }

  //byte[]与byte[]拼接
  public static byte[] concat(byte[] b1, byte[] b2) {
    // Returns one of the inputs itself instead of a new array when the other side is empty. When
    // both are null or empty, b2 is returned as is, possibly null.
    if (b1 == null || b1.length == 0) {
      return b2;
    }
    if (b2 == null || b2.length == 0) {
      return b1;
    }
    byte[] b3 = new byte[b1.length + b2.length];
    System.arraycopy(b1, 0, b3, 0, b1.length);
    System.arraycopy(b2, 0, b3, b1.length, b2.length);
    return b3;
  }

  //byte[]转int
  public static int bytesToInt(byte[] src) {
    // Requires at least four bytes and reads only the first four, big-endian; {0, 0, 1, 2} gives
    // 258, matching intToBytes.
    int value0 = src[3] & 0xFF;
    int value1 = (src[2] & 0xFF) << 8;
    int value2 = (src[1] & 0xFF) << 16;
    int value3 = (src[0] & 0xFF) << 24;
    return value3 | value2 | value1 | value0;
  }

  public static boolean bytesEqual(byte[] a1, byte[] a2) {
    // Two nulls are not considered equal; the result is false as soon as either side is null.
    if (a1 == null || a2 == null || a1.length != a2.length) {
      return false;
    }
    for (int i = 0; i < a1.length; i++) {
      if (a1[i] != a2[i]) {
        return false;
      }
    }
    return true;
  }

  public static String bytesToString(byte[] data) {
    if (data == null) {
      ConnLog.warn(TAG, "Can't convert a null byte[] to string.");
      return "";
    }
    // trim drops leading and trailing characters at or below the space character, which includes
    // NUL padding bytes.
    return new String(data, StandardCharsets.UTF_8).trim();
  }

  public static boolean isAllZero(byte[] bytes) {
    // Null and empty arrays count as all zero, so callers treat them like a zeroed hash.
    if (bytes == null || bytes.length == 0) {
      return true;
    } else {
      for (byte b : bytes) {
        if (b != 0) {
          return false;
        }
      }
    }
    return true;
  }
}
