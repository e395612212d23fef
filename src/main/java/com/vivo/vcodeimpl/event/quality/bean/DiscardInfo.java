/*
 * Gson-serialized count of discarded items per reason code, one long per code under a short JSON
 * key; onIncrease adds a given number to the counter that matches the code.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class DiscardInfo
  implements IIncrementation
{
  @SerializedName("r")
  private long mReachSaveNumThreshold;
  @SerializedName("rs")
  private long mReachStNumThreshold;
  @SerializedName("n")
  private long mNoLeftSpace;
  @SerializedName("e")
  private long mEventSizeOverLimit;
  @SerializedName("fne")
  private long mFileNotExist;
  @SerializedName("fnr")
  private long mFileCannotRead;
  @SerializedName("fioe")
  private long mFileIOExcetion;
  @SerializedName("fdiv")
  private long mFileDeleteInvalid;
  @SerializedName("de")
  private long mDbError;
  @SerializedName("dtn")
  private long mGetDbError;
  @SerializedName("fnp")
  private long mFileNoPermission;
  @SerializedName("frm")
  private long mFileRetryMax;
  @SerializedName("toof")
  private long mTooFrequently;
  @SerializedName("u")
  private long mOthers;
  @SerializedName("ecn")
  private long mEventConfigIsNull;
  @SerializedName("eic")
  private long mEventIsClose;
  
  @Override
  public boolean onIncrease(int error, long number)
  {
    switch (error)
    {
    case 8: 
    case 9: 
    case 10: 
    case 13: 
    case 14: 
    // Codes 8, 9, 10, 13, 14 and any other unlisted code leave every counter unchanged and return
    // false.
    default: 
      return false;
    case 100: 
      this.mOthers += number;
      return true;
    case 54: 
      this.mFileDeleteInvalid += number;
      return true;
    case 53: 
      this.mFileIOExcetion += number;
      return true;
    case 52: 
      this.mFileCannotRead += number;
      return true;
    // Codes 51 to 54 have counters here but no map in DiscardDetailInfo.
    case 51: 
      this.mFileNotExist += number;
      return true;
    case 15: 
      this.mGetDbError += number;
      return true;
    case 12: 
      this.mEventIsClose += number;
      return true;
    case 11: 
      this.mEventConfigIsNull += number;
      return true;
    case 7: 
      this.mTooFrequently += number;
      return true;
    case 6: 
      this.mFileRetryMax += number;
      return true;
    case 5: 
      this.mFileNoPermission += number;
      return true;
    case 3: 
      this.mDbError += number;
      return true;
    // Unlike DiscardDetailInfo, code 4 is counted here, and code 1 adds only to its own counter
    // rather than also to the code 15 one.
    case 4: 
      this.mReachStNumThreshold += number;
      return true;
    case 2: 
      this.mEventSizeOverLimit += number;
      return true;
    case 1: 
      this.mNoLeftSpace += number;
      return true;
    case 0: 
      this.mReachSaveNumThreshold += number;
      return true;
    }
  }
}
