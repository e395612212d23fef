/*
 * Holds one module's quality report as a Gson-serialized object: thresholds written through
 * setters, running counters, and nested tally objects, including two separate traffic tallies. The
 * nested objects are created along with the record. Their getters hand out those live instances,
 * so callers update this report by calling onIncrease on them. deepCopy gives a separate snapshot
 * through a JSON round trip.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.process.DeepCopier;

@Keep
public class QualityInfo
{
  @SerializedName("aid")
  private String mAppModuleId;
  @SerializedName("mid")
  private String mModuleId;
  @SerializedName("mt")
  private long mDataThreshold;
  @SerializedName("fd")
  private long mFileDataThreshold;
  @SerializedName("wt")
  private long mWifiThreshold;
  @SerializedName("fw")
  private long mFileWifiThreshold;
  @SerializedName("st")
  private long mSaveNumThreshold;
  @SerializedName("frq")
  private long mFrequent;
  @SerializedName("cs")
  private long mCurrentStorageSum;
  @SerializedName("tc")
  private long mThreadCount;
  @SerializedName("ts")
  private long mEventTriggerSum;
  @SerializedName("uss")
  private long mUploadSuccessSum;
  @SerializedName("du")
  private long mDelayUploadTime;
  @SerializedName("tu")
  private long mTriggerUploadSize;
  /**
   * Set when the record is built; the empty record returned when deepCopy fails gets its own new
   * time.
   */
  @SerializedName("t")
  private long mTime = System.currentTimeMillis();
  @SerializedName("cf")
  private CryptFailureInfo mCryptFailureInfo = new CryptFailureInfo();
  @SerializedName("uf")
  private UploadFailureInfo mUploadFailureInfo = new UploadFailureInfo();
  @SerializedName("pf")
  private ParamFailureInfo mParamFailureInfo = new ParamFailureInfo();
  @SerializedName("d")
  private DiscardInfo mDiscardInfo = new DiscardInfo();
  @SerializedName("um")
  private NetworkUsedInfo mDataUsed = new NetworkUsedInfo();
  @SerializedName("uw")
  private NetworkUsedInfo mWifiUsed = new NetworkUsedInfo();
  @SerializedName("ci")
  private ConfigFailureInfo mConfigFailureInfo = new ConfigFailureInfo();
  @SerializedName("ui")
  private UpgradeFailureInfo mUpgradeFailureInfo = new UpgradeFailureInfo();
  /**
   * Starts at -1 until setAlertReason stores a value.
   */
  @SerializedName("ar")
  private int mAlertReason = -1;
  
  public QualityInfo deepCopy()
  {
    // The copy is made by turning this object into JSON with the copier and parsing it back as a
    // new QualityInfo.
    DeepCopier copier = new DeepCopier(QualityInfo.class).build();
    try
    {
      return (QualityInfo)copier.fromJson(copier.toJson(this));
    }
    catch (Exception e)
    {
      // Any failure is logged and a fresh default record is returned, so callers get an empty
      // report with zeroed counters rather than null.
      LogUtil.logErrorWithThrowable(TagUtil.getTag(QualityInfo.class), "", e);
    }
    return new QualityInfo();
  }
  
  public String getAppModuleId()
  {
    return this.mAppModuleId;
  }
  
  public ConfigFailureInfo getConfigFailureInfo()
  {
    // Returns the live nested object, not a copy, so increments made through it land in this
    // report.
    return this.mConfigFailureInfo;
  }
  
  public CryptFailureInfo getCryptFailureInfo()
  {
    return this.mCryptFailureInfo;
  }
  
  public NetworkUsedInfo getDataUsed()
  {
    return this.mDataUsed;
  }
  
  public DiscardInfo getDiscardInfo()
  {
    return this.mDiscardInfo;
  }
  
  public long getFileDataThreshold()
  {
    return this.mFileDataThreshold;
  }
  
  public long getFileWifiThreshold()
  {
    return this.mFileWifiThreshold;
  }
  
  public long getFrequent()
  {
    return this.mFrequent;
  }
  
  public String getModuleId()
  {
    return this.mModuleId;
  }
  
  public ParamFailureInfo getParamFailureInfo()
  {
    return this.mParamFailureInfo;
  }
  
  public UpgradeFailureInfo getUpgradeFailureInfo()
  {
    return this.mUpgradeFailureInfo;
  }
  
  public UploadFailureInfo getUploadFailureInfo()
  {
    return this.mUploadFailureInfo;
  }
  
  public long getUploadSuccessSum()
  {
    return this.mUploadSuccessSum;
  }
  
  public NetworkUsedInfo getWifiUsed()
  {
    return this.mWifiUsed;
  }
  
  public void onEventTriggerIncrease()
  {
    // Only this method and JSON loading change this count; there is no setter for it.
    this.mEventTriggerSum += 1L;
  }
  
  public void onThreadCountIncrease()
  {
    this.mThreadCount += 1L;
  }
  
  public void setAlertReason(int alertReason)
  {
    this.mAlertReason = alertReason;
  }
  
  public void setAppModuleId(String appModuleId)
  {
    this.mAppModuleId = appModuleId;
  }
  
  public void setCurrentStorageSum(long currentStorageSum)
  {
    this.mCurrentStorageSum = currentStorageSum;
  }
  
  public void setDataThreshold(long dataThreshold)
  {
    this.mDataThreshold = dataThreshold;
  }
  
  public void setDelayUploadTime(long delayUploadTime)
  {
    this.mDelayUploadTime = delayUploadTime;
  }
  
  public void setFileDataThreshold(long fileDataThreshold)
  {
    this.mFileDataThreshold = fileDataThreshold;
  }
  
  public void setFileWifiThreshold(long fileWifiThreshold)
  {
    this.mFileWifiThreshold = fileWifiThreshold;
  }
  
  public void setFrequent(long frequent)
  {
    this.mFrequent = frequent;
  }
  
  public void setModuleId(String moduleId)
  {
    this.mModuleId = moduleId;
  }
  
  public void setSaveNumThreshold(long saveNumThreshold)
  {
    this.mSaveNumThreshold = saveNumThreshold;
  }
  
  public void setTriggerUploadSize(long triggerUploadSize)
  {
    this.mTriggerUploadSize = triggerUploadSize;
  }
  
  /**
   * Overwrites the count rather than adding to it.
   */
  public void setUploadSuccessSum(long uploadSuccessSum)
  {
    this.mUploadSuccessSum = uploadSuccessSum;
  }
  
  public void setWifiThreshold(long wifiThreshold)
  {
    this.mWifiThreshold = wifiThreshold;
  }
}
