package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class NetworkUsedInfo
  implements IIncrementation
{
  @SerializedName("t")
  private long mTotal;
  @SerializedName("u")
  private long mUpload;
  @SerializedName("c")
  private long mConfig;
  @SerializedName("o")
  private long mOthers;
  @SerializedName("h")
  private long mHotfix;
  @SerializedName("f")
  private long mFile;
  
  public long getFile()
  {
    return this.mFile;
  }
  
  public long getTotal()
  {
    return this.mTotal;
  }
  
  @Override
  public boolean onIncrease(int paramInt, long paramLong)
  {
    this.mTotal += paramLong;
    switch (paramInt)
    {
    case 2: 
      this.mHotfix += paramLong;
      return true;
    case 1: 
      this.mConfig += paramLong;
      return true;
    case 0: 
      this.mUpload += paramLong;
      return true;
    case 4: 
      this.mFile += paramLong;
      return true;
    case 3: 
      this.mOthers += paramLong;
      return true;
    }
    this.mTotal -= paramLong;
    return false;
  }
}
