package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.json.annotations.FieldAlias;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

/**
 * Totals per discard reason. Codes match DiscardDetailInfo, except that here 4 has its own
 * counter, 51-54 count file errors, and 1 counts only no-left-space.
 */
@Keep
public class DiscardInfo
  implements IIncrementation
{
  @FieldAlias("r")
  private long mReachSaveNumThreshold;
  @FieldAlias("rs")
  private long mReachStNumThreshold;
  @FieldAlias("n")
  private long mNoLeftSpace;
  @FieldAlias("e")
  private long mEventSizeOverLimit;
  @FieldAlias("fne")
  private long mFileNotExist;
  @FieldAlias("fnr")
  private long mFileCannotRead;
  @FieldAlias("fioe")
  private long mFileIOExcetion;
  @FieldAlias("fdiv")
  private long mFileDeleteInvalid;
  @FieldAlias("de")
  private long mDbError;
  @FieldAlias("dtn")
  private long mGetDbError;
  @FieldAlias("fnp")
  private long mFileNoPermission;
  @FieldAlias("frm")
  private long mFileRetryMax;
  @FieldAlias("toof")
  private long mTooFrequently;
  @FieldAlias("u")
  private long mOthers;
  @FieldAlias("ecn")
  private long mEventConfigIsNull;
  @FieldAlias("eic")
  private long mEventIsClose;
  
  @Override
  public boolean onIncrease(int paramInt, long paramLong)
  {
    switch (paramInt)
    {
    case 8: 
    case 9: 
    case 10: 
    case 13: 
    case 14: 
    default: 
      return false;
    case 100: 
      this.mOthers += paramLong;
      return true;
    case 54: 
      this.mFileDeleteInvalid += paramLong;
      return true;
    case 53: 
      this.mFileIOExcetion += paramLong;
      return true;
    case 52: 
      this.mFileCannotRead += paramLong;
      return true;
    case 51: 
      this.mFileNotExist += paramLong;
      return true;
    case 15: 
      this.mGetDbError += paramLong;
      return true;
    case 12: 
      this.mEventIsClose += paramLong;
      return true;
    case 11: 
      this.mEventConfigIsNull += paramLong;
      return true;
    case 7: 
      this.mTooFrequently += paramLong;
      return true;
    case 6: 
      this.mFileRetryMax += paramLong;
      return true;
    case 5: 
      this.mFileNoPermission += paramLong;
      return true;
    case 3: 
      this.mDbError += paramLong;
      return true;
    case 4: 
      this.mReachStNumThreshold += paramLong;
      return true;
    case 2: 
      this.mEventSizeOverLimit += paramLong;
      return true;
    case 1: 
      this.mNoLeftSpace += paramLong;
      return true;
    case 0: 
      this.mReachSaveNumThreshold += paramLong;
      return true;
    }
  }
}
