/*
 * Gson-serialized tally of six long counters, one per error code 0 to 5, under short JSON keys.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class CryptFailureInfo
  implements IIncrementation
{
  @SerializedName("gs")
  private long mGenRsa;
  @SerializedName("ac")
  private long mAesCrypt;
  @SerializedName("rc")
  private long mRsaCrypt;
  @SerializedName("ip")
  private long mInvalidParams;
  @SerializedName("np")
  private long mNoPermission;
  @SerializedName("u")
  private long mOthers;
  
  @Override
  public boolean onIncrease(int error, long number)
  {
    switch (error)
    {
    // An unknown code leaves every counter unchanged and returns false; a known one adds number,
    // which may be any long, to its counter.
    default: 
      return false;
    case 5: 
      this.mOthers += number;
      return true;
    case 4: 
      this.mNoPermission += number;
      return true;
    case 3: 
      this.mInvalidParams += number;
      return true;
    case 2: 
      this.mRsaCrypt += number;
      return true;
    case 1: 
      this.mAesCrypt += number;
      return true;
    case 0: 
      this.mGenRsa += number;
      return true;
    }
  }
}
