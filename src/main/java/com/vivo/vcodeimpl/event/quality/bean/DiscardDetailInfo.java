/*
 * Records, per discard reason code, how many times each event id was reported, as separate
 * id-to-count maps serialized by Gson under short keys. onIncrease picks the map for a code,
 * creates it on first use and adds one per id in the array. Maps that were never used stay null
 * and are left out of the JSON. sizeOver estimates the size of these maps so a caller can tell
 * when the record has grown past 524288 bytes. The trigger and upload totals can also be read and
 * replaced whole through their getters and setters.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.event.quality.QualityBean;

import java.util.Iterator;
import java.util.Map;

@Keep
public class DiscardDetailInfo
  implements QualityBean
{
  @SerializedName("r")
  private Map<String, Long> mReachSaveNumThreshold;
  @SerializedName("rs")
  private Map<String, Long> mReachStNumThreshold;
  @SerializedName("n")
  private Map<String, Long> mNoLeftSpace;
  @SerializedName("fnp")
  private Map<String, Long> mFileNoPermission;
  @SerializedName("frm")
  private Map<String, Long> mFileRetryMax;
  @SerializedName("de")
  private Map<String, Long> mDbError;
  @SerializedName("dtn")
  private Map<String, Long> mGetDbError;
  @SerializedName("e")
  private Map<String, Long> mEventSizeOverLimit;
  @SerializedName("toof")
  private Map<String, Long> mTooFrequently;
  @SerializedName("u")
  private Map<String, Long> mOthers;
  @SerializedName("ts")
  private Map<String, Long> mEventTriggerSum;
  @SerializedName("uss")
  private Map<String, Long> mUploadSuccessSum;
  @SerializedName("ecn")
  private Map<String, Long> mEventConfigIsNull;
  @SerializedName("eic")
  private Map<String, Long> mEventIsClose;
  /**
   * Creation time in milliseconds, set when the object is built.
   */
  @SerializedName("t")
  private long mTime = System.currentTimeMillis();
  
  private void calcEventCount(Map<String, Long> countMap, String[] eventIds)
  {
    if ((eventIds == null) || (eventIds.length <= 0)) {
      return;
    }
    int length = eventIds.length;
    int index = 0;
    while (index < length)
    {
      String eventId = eventIds[index];
      Long seenCount = countMap.get(eventId);
      if (seenCount == null) {
        seenCount = Long.valueOf(0L);
      }
      // Each occurrence counts once, so duplicates in one call add up: ["a","b","a"] on an empty
      // map gives a=2 and b=1.
      countMap.put(eventId, Long.valueOf(seenCount.longValue() + 1L));
      index += 1;
    }
  }
  
  private long getMapLength(Map<String, Long> map)
  {
    if ((map == null) || (map.isEmpty())) {
      return 0L;
    }
    long length = 0L;
    Iterator iterator = map.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      // The estimate is each key's byte length plus 8 for its long value, with null or empty keys
      // counting 8 only; for example {"ev1":3, "abcd":1} gives (3+8)+(4+8) = 23.
      if (!TextUtils.isEmpty(key)) {
        length += key.getBytes().length;
      }
      length += 8L;
    }
    return length;
  }
  
  public Map<String, Long> getEventTriggerSum()
  {
    // Returns the live map, which may be null, so changes the caller makes to it show up in this
    // record.
    return this.mEventTriggerSum;
  }
  
  public Map<String, Long> getUploadSuccessSum()
  {
    return this.mUploadSuccessSum;
  }
  
  public boolean onIncrease(int reason, String[] eventIds)
  {
    switch (reason)
    {
    case 9: 
    case 10: 
    case 13: 
    case 14: 
    case 16: 
    default: 
      // Codes 4, 8, 9, 10, 13, 14 and any other unlisted code record nothing and return false.
      return false;
    case 102: 
      if (this.mUploadSuccessSum == null) {
        this.mUploadSuccessSum = new ArrayMap();
      }
      calcEventCount(this.mUploadSuccessSum, eventIds);
      return true;
    case 101: 
      if (this.mEventTriggerSum == null) {
        this.mEventTriggerSum = new ArrayMap();
      }
      calcEventCount(this.mEventTriggerSum, eventIds);
      return true;
    case 100: 
      if (this.mOthers == null) {
        this.mOthers = new ArrayMap();
      }
      calcEventCount(this.mOthers, eventIds);
      return true;
    case 15: 
      if (this.mGetDbError == null) {
        this.mGetDbError = new ArrayMap();
      }
      calcEventCount(this.mGetDbError, eventIds);
      return true;
    case 12: 
      if (this.mEventIsClose == null) {
        this.mEventIsClose = new ArrayMap();
      }
      calcEventCount(this.mEventIsClose, eventIds);
      return true;
    case 11: 
      if (this.mEventConfigIsNull == null) {
        this.mEventConfigIsNull = new ArrayMap();
      }
      calcEventCount(this.mEventConfigIsNull, eventIds);
      return true;
    case 7: 
      if (this.mTooFrequently == null) {
        this.mTooFrequently = new ArrayMap();
      }
      calcEventCount(this.mTooFrequently, eventIds);
      return true;
    case 6: 
      if (this.mFileRetryMax == null) {
        this.mFileRetryMax = new ArrayMap();
      }
      calcEventCount(this.mFileRetryMax, eventIds);
      return true;
    case 5: 
      if (this.mFileNoPermission == null) {
        this.mFileNoPermission = new ArrayMap();
      }
      calcEventCount(this.mFileNoPermission, eventIds);
      return true;
    case 3: 
      if (this.mDbError == null) {
        this.mDbError = new ArrayMap();
      }
      calcEventCount(this.mDbError, eventIds);
      return true;
    case 2: 
      if (this.mEventSizeOverLimit == null) {
        this.mEventSizeOverLimit = new ArrayMap();
      }
      calcEventCount(this.mEventSizeOverLimit, eventIds);
      return true;
    case 1: 
      if (this.mNoLeftSpace == null) {
        this.mNoLeftSpace = new ArrayMap();
      }
      calcEventCount(this.mNoLeftSpace, eventIds);
      // Code 1 counts the ids under both the no-space map and the map used by code 15.
      if (this.mGetDbError == null) {
        this.mGetDbError = new ArrayMap();
      }
      calcEventCount(this.mGetDbError, eventIds);
      return true;
    case 0: 
      if (this.mReachSaveNumThreshold == null) {
        this.mReachSaveNumThreshold = new ArrayMap();
      }
      calcEventCount(this.mReachSaveNumThreshold, eventIds);
      return true;
    }
  }
  
  public void setEventTriggerSum(Map<String, Long> eventTriggerSum)
  {
    this.mEventTriggerSum = eventTriggerSum;
  }
  
  public void setUploadSuccessSum(Map<String, Long> uploadSuccessSum)
  {
    this.mUploadSuccessSum = uploadSuccessSum;
  }
  
  public boolean sizeOver()
  {
    // The trigger and upload-success maps are each checked against the limit on their own.
    if (getMapLength(this.mEventTriggerSum) > 524288L) {
      return true;
    }
    if (getMapLength(this.mUploadSuccessSum) > 524288L) {
      return true;
    }
    // The remaining seven maps share one running total, checked after each addition so the method
    // returns as soon as it passes 524288; the maps for codes 0, 1, 15 and 100 are not measured.
    long total = 0L + getMapLength(this.mEventSizeOverLimit);
    if (total > 524288L) {
      return true;
    }
    total += getMapLength(this.mDbError);
    if (total > 524288L) {
      return true;
    }
    total += getMapLength(this.mFileRetryMax);
    if (total > 524288L) {
      return true;
    }
    total += getMapLength(this.mFileNoPermission);
    if (total > 524288L) {
      return true;
    }
    total += getMapLength(this.mTooFrequently);
    if (total > 524288L) {
      return true;
    }
    total += getMapLength(this.mEventConfigIsNull);
    if (total > 524288L) {
      return true;
    }
    return total + getMapLength(this.mEventIsClose) > 524288L;
  }
}
