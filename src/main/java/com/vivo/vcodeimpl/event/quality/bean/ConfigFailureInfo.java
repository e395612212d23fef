/*
 * Gson-serialized tally of outcome codes 0 to 7, with one long counter per code under a short JSON
 * key, plus a map from reason text to the time it was last recorded. @Keep stops shrinking tools
 * from removing or renaming the class.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

import java.util.Map;

@Keep
public class ConfigFailureInfo
  implements IIncrementation
{
  @SerializedName("s")
  private long mSuccess;
  @SerializedName("s5")
  private long mSrv500;
  @SerializedName("sr")
  private long mSrv501;
  @SerializedName("s4")
  private long mSrv400;
  @SerializedName("sd")
  private long mServerDataError;
  @SerializedName("dp")
  private long mDataParse;
  @SerializedName("cf")
  private long mConnectFail;
  @SerializedName("u")
  private long mOthers;
  @SerializedName("rcr")
  private Map<String, Long> requstConfReason;
  
  @Override
  public boolean onIncrease(int error, long number)
  {
    switch (error)
    {
    // Codes outside 0 to 7 change nothing and return false, telling the caller the code was not
    // counted.
    default: 
      return false;
    case 7: 
      this.mSrv501 += number;
      return true;
    case 6: 
      this.mOthers += number;
      return true;
    case 5: 
      this.mConnectFail += number;
      return true;
    case 4: 
      this.mDataParse += number;
      return true;
    case 3: 
      this.mServerDataError += number;
      return true;
    case 2: 
      this.mSrv400 += number;
      return true;
    case 1: 
      this.mSrv500 += number;
      return true;
    case 0: 
      this.mSuccess += number;
      return true;
    }
  }
  
  public void recordReason(String reason)
  {
    // The map is created only on first use, so it stays null, and Gson leaves it out, until a
    // reason is recorded; recording the same reason again overwrites its time with the current
    // one.
    if (this.requstConfReason == null) {
      this.requstConfReason = new ArrayMap();
    }
    this.requstConfReason.put(reason, Long.valueOf(System.currentTimeMillis()));
  }
}
