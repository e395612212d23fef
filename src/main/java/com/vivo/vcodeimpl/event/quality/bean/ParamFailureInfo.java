/*
 * Gson-serialized record with a single long counter; onIncrease adds to it only for code 0 and
 * returns false for any other code, changing nothing.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class ParamFailureInfo
  implements IIncrementation
{
  @SerializedName("ex")
  private long mExtra;
  
  @Override
  public boolean onIncrease(int error, long number)
  {
    if (error != 0) {
      return false;
    }
    this.mExtra += number;
    return true;
  }
}
