/*
 * Wraps account lookups (open id, user names and the avatar URL) and a short open-id hash used to
 * check whether a remote side holds the same account. hashOpenId yields four bytes, and
 * verifyOpenId compares a local hash against a received one. It rejects all-zero values, so an
 * empty id or a digest failure never counts as a match. The avatar URL is fetched asynchronously
 * by updateSelfAvatarUrl and cached in a static field that getAvatarUrl returns.
 */
package com.vivo.connbase.util;

import android.text.TextUtils;

import app.obvezo.ConnLog;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountPhotoDataListener;
import com.vivo.connbase.App;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class OpenIdUtils {
  private static final String TAG = "OpenIdUtilsTAG";
  private static boolean networkActive = false;
  /**
   * Null until a photo load reports status 200; after that it keeps the last successful URL.
   */
  private static String avatarUrl;

  private OpenIdUtils() {
  }

  public static String getAvatarUrl() {
    ConnLog.debug(TAG, "mNetworkActive=" + networkActive + ", avatar=" + avatarUrl);
    return avatarUrl;
  }

  public static String getAccountName(boolean showDomain) {
    return BBKAccountManager.getInstance(App.getInstance()).getUserName(showDomain);
  }

  public static boolean verifyOpenId(String accountId, byte[] sourceHash) {
    byte[] localHash = hashOpenId(accountId);

    // A null sourceHash also counts as all zero here, so it returns false instead of failing in
    // bytesEqual.
    if (BytesUtils.isAllZero(localHash) || BytesUtils.isAllZero(sourceHash)) {
      return false;
    }
    return BytesUtils.bytesEqual(localHash, sourceHash);
  }

  public static String getOpenId() {
    return BBKAccountManager.getInstance(App.getInstance()).getOpenid();
  }

  public static void setNetworkState(boolean active) {
    ConnLog.info(TAG, "resetNetworkState oldState=" + networkActive + ", newState=" + active);
    networkActive = active;
  }

  // First 4 bytes of the SHA-256 digest; all zeros when empty or on failure
  public static byte[] hashOpenId(String openId) {
    byte[] openIdHash = new byte[]{0, 0, 0, 0};
    if (TextUtils.isEmpty(openId)) {
      return openIdHash;
    }

    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] bytes = digest.digest(openId.getBytes(StandardCharsets.UTF_8));
      // Truncates the 32-byte SHA-256 digest to its first four bytes, the length verifyOpenId
      // compares.
      openIdHash = Arrays.copyOfRange(bytes, 0, 4);
    } catch (NoSuchAlgorithmException e) {
      ConnLog.error(TAG, "MessageDigest error:" + e.toString());
    }
    return openIdHash;
  }

  public static String getUserName() {
    return BBKAccountManager.getInstance(App.getInstance()).getUserName();
  }

  public static boolean isSelfOpenId(String openId) {
    if (TextUtils.isEmpty(openId)) {
      return false;
    }
    // TextUtils.equals tolerates a null local open id and returns false then.
    return TextUtils.equals(openId, OpenIdUtils.getOpenId());
  }

  public static void updateSelfAvatarUrl() {
    ConnLog.info(TAG, "updateSelfAvatarUrl");
    // Captured by the callback below to log how long the photo load took.
    long startTime = System.currentTimeMillis();
    BBKAccountManager.getInstance(App.getInstance())
        .getAccountPhoto(
            new OnAccountPhotoDataListener() {
              @Override
              public void onPhotoError(int stat, String msg) {
                // Errors are only logged; any previously cached URL is kept.
                ConnLog.warn(TAG, "onPhotoError stat=" + stat + ", msg=" + msg);
              }

              @Override
              public void onPhotoLoad(int stat, String data) {
                long cost = System.currentTimeMillis() - startTime;
                ConnLog.info(TAG, "onPhotoLoad stat=" + stat + ", url=" + data + ", cost=" + cost + "ms");
                // Only status 200 replaces the cached URL; other statuses leave it unchanged.
                if (stat == 200) {
                  avatarUrl = data;
                }
              }
            });
  }
}
