/*
 * Gson-serialized byte totals split by traffic type 0 to 4, plus a grand total.
 */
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
  public boolean onIncrease(int type, long usedBytes)
  {
    // The total is raised first and taken back if the type is unknown, so while only onIncrease
    // changes these fields the total equals the sum of the five type counters. For example, (4,
    // 1000) adds 1000 to both total and file, while (9, 500) leaves both as they were and returns
    // false.
    this.mTotal += usedBytes;
    switch (type)
    {
    case 2: 
      this.mHotfix += usedBytes;
      return true;
    case 1: 
      this.mConfig += usedBytes;
      return true;
    case 0: 
      this.mUpload += usedBytes;
      return true;
    case 4: 
      this.mFile += usedBytes;
      return true;
    case 3: 
      this.mOthers += usedBytes;
      return true;
    }
    this.mTotal -= usedBytes;
    return false;
  }
}
