package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.json.annotations.FieldAlias;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class CryptFailureInfo
  implements IIncrementation
{
  @FieldAlias("gs")
  private long mGenRsa;
  @FieldAlias("ac")
  private long mAesCrypt;
  @FieldAlias("rc")
  private long mRsaCrypt;
  @FieldAlias("ip")
  private long mInvalidParams;
  @FieldAlias("np")
  private long mNoPermission;
  @FieldAlias("u")
  private long mOthers;
  
  @Override
  public boolean onIncrease(int paramInt, long paramLong)
  {
    switch (paramInt)
    {
    default: 
      return false;
    case 5: 
      this.mOthers += paramLong;
      return true;
    case 4: 
      this.mNoPermission += paramLong;
      return true;
    case 3: 
      this.mInvalidParams += paramLong;
      return true;
    case 2: 
      this.mRsaCrypt += paramLong;
      return true;
    case 1: 
      this.mAesCrypt += paramLong;
      return true;
    case 0: 
      this.mGenRsa += paramLong;
      return true;
    }
  }
}
