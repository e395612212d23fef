/*
 * Keeps small persistent library settings in one private SharedPreferences file, grouped into
 * static nested classes by concern. The groups cover account, first launch, exception report time,
 * triggered flags, common identifiers, cipher key and IV, file clear time and per-desc fuse days.
 * Getters return an empty string or 0 when a key is absent. Most setters use apply, which writes
 * in the background, while flush and the fuse setters use commit, which blocks until written.
 */
package com.vivo.vcodeimpl.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.vcodeimpl.TrackerConfigImpl;

public class AppPrefs {

  /**
   * Resolved when AppPrefs is first used, so TrackerConfigImpl must already hold a Context.
   * Otherwise class initialization fails and every later use of AppPrefs throws
   * NoClassDefFoundError.
   */
  private static final SharedPreferences prefs = TrackerConfigImpl.getInstance().getContext()
      .getSharedPreferences("vcode_impl_common", Context.MODE_PRIVATE);

  @SuppressLint("ApplySharedPref")
  public static void flush(){
    prefs.edit().commit();
  }

  public static class AccountPrefs {

    public static String getAccountId() {
      return prefs.getString("account_id", "");
    }

    public static void setAccountType(int accountType) {
      prefs.edit().putInt("account_type", accountType).apply();
    }

    public static void setAccountId(String accountId) {
      prefs.edit().putString("account_id", accountId).apply();
    }

    public static int getAccountType() {
      return prefs.getInt("account_type", 0);
    }

    /**
     * Removes both account keys in one edit. Afterwards getAccountId returns "" and getAccountType
     * returns 0.
     */
    public static void clear(){
      prefs.edit().remove("account_id").remove("account_type").apply();
    }
  }

  public static class FirstLaunchPrefs {

    public static String getFirstLaunchReported() {
      return prefs.getString("first_launch_reported", "");
    }

    public static void setFirstLaunchReported(String version) {
      prefs.edit().putString("first_launch_reported", version).apply();
    }
  }

  public static class ExceptionReportPrefs {

    /**
     * Returns 0 when no report time has been stored.
     */
    public static long getLastReportTime() {
      return prefs.getLong("exception_handler_last_report", 0);
    }

    public static void setLastReportTime(long time) {
      prefs.edit().putLong("exception_handler_last_report", time).apply();
    }
  }

  public static class FlagPrefs {

    public static String getTriggeredFlags() {
      // "&"-joined flags already reported; empty until one is stored.
      return prefs.getString("triggered_flags", "");
    }

    public static void setTriggeredFlags(String flags) {
      prefs.edit().putString("triggered_flags", flags).apply();
    }
  }

  public static class CommonParamsPrefs {

    /**
     * Each identifier has its own key and defaults to "". An empty result therefore cannot tell an
     * unset value from a stored empty one.
     */
    public static String getUfsid() {
      return prefs.getString("common_params_ufsid", "");
    }

    public static void setUfsid(String ufsid) {
      prefs.edit().putString("common_params_ufsid", ufsid).apply();
    }

    public static String getVaid() {
      return prefs.getString("common_params_vaid", "");
    }

    public static void setVaid(String vaid) {
      prefs.edit().putString("common_params_vaid", vaid).apply();
    }

    public static String getOaid() {
      return prefs.getString("common_params_oaid", "");
    }

    public static void setOaid(String oaid) {
      prefs.edit().putString("common_params_oaid", oaid).apply();
    }

    public static String getAaid() {
      return prefs.getString("common_params_aaid", "");
    }

    public static void setAaid(String aaid) {
      prefs.edit().putString("common_params_aaid", aaid).apply();
    }

    public static String getGuid() {
      return prefs.getString("common_params_guid", "");
    }

    public static void setGuid(String guid) {
      prefs.edit().putString("common_params_guid", guid).apply();
    }
  }

  public static class SqlCipherPrefs {

    /**
     * Key and IV use separate entries, each "" until set, and are written independently.
     */
    public static String getSqlCipherKey() {
      return prefs.getString("sql_cipher_key", "");
    }

    public static void setSqlCipherKey(String key) {
      prefs.edit().putString("sql_cipher_key", key).apply();
    }

    public static String getSqlCipherIv() {
      return prefs.getString("sql_cipher_iv", "");
    }

    public static void setSqlCipherIv(String iv) {
      prefs.edit().putString("sql_cipher_iv", iv).apply();
    }
  }

  public static class FileClearPrefs {

    /**
     * Returns 0 when no clear time has been stored.
     */
    public static long getFileClearTime() {
      return prefs.getLong("file_clear_time", 0);
    }

    public static void setFileClearTime(long time) {
      prefs.edit().putLong("file_clear_time", time).apply();
    }
  }

  public static class FusePrefs {

    /**
     * Each desc gets its own entry by appending it to the key prefix; for example, desc "a" reads
     * "fuse_fused_day_a". A result of "" means no fused day is recorded.
     */
    public static String getFusedDay(String desc) {
      return prefs.getString("fuse_fused_day_" + desc, "");
    }

    // Stores the day when the flag is set, otherwise removes the entry.
    @SuppressLint("ApplySharedPref")
    public static void setFusedDay(String desc, String day, boolean retry) {
      if (retry) {
        prefs.edit().putString("fuse_fused_day_" + desc, day).commit();
      } else {
        prefs.edit().remove("fuse_fused_day_" + desc).commit();
      }
    }

    public static String getFileFusedDay(String desc) {
      return prefs.getString("fuse_file_fused_day_" + desc, "");
    }

    @SuppressLint("ApplySharedPref")
    public static void setFileFusedDay(String desc, String day, boolean retry) {
      if (retry) {
        prefs.edit().putString("fuse_file_fused_day_" + desc, day).commit();
      } else {
        prefs.edit().remove("fuse_file_fused_day_" + desc).commit();
      }
    }
  }
}
