/*
 * Describes one advertising session on top of the shared Session type, with its channel, strategy,
 * name, interval, advertise type and custom data. Identity rests only on sessionId2: equals,
 * hashCode and isSameSession compare nothing else. A Builder fills one instance through mostly
 * private setters, and build returns that object without checks. isBleChannel and isWlanChannel
 * map channel numbers to transports, and both are true for channel 2.
 */
package com.vivo.obvezo.ble.model;

import android.text.TextUtils;

import com.vivo.obvezo.constants.ChannelStateAnnotation;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ScanModeAnnotation;
import com.vivo.obvezo.messaging.Session;

import java.util.Arrays;
import java.util.Objects;

public class AdvertiseSession extends Session {

  private static final String TAG = "AdvertiseSession";
  /**
   * The only identity key, so two sessions with the same id and different settings are equal and
   * collapse to one entry in hash-based collections.
   */
  private String sessionId2;

  private void setSessionId(String sessionId2) {
    this.sessionId2 = sessionId2;
  }

  private void setAdvertiseChannel(int advertiseChannel) {
    this.advertiseChannel = advertiseChannel;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Demands the exact class, so an instance of a subclass never equals an AdvertiseSession, even
    // with the same id.
    if (o == null || AdvertiseSession.class != o.getClass()) {
      return false;
    }
    AdvertiseSession advertiseSession = (AdvertiseSession) o;
    return Objects.equals(sessionId2, advertiseSession.sessionId2);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionId2);
  }

  /**
   * True for channels 0 and 2. Channel 2 makes both this method and isWlanChannel true. Channel 4
   * makes both false.
   */
  public boolean isBleChannel() {
    return 0 == getAdvertiseChannel() || 2
        == getAdvertiseChannel();
  }

  public boolean isWlanChannel() {
    return 1 == getAdvertiseChannel() || 2
        == getAdvertiseChannel();
  }

  private void setMyName(String myName) {
    this.myName = myName;
  }

  private void setStrategy(int strategy) {
    this.strategy = strategy;
  }


  @ChannelStateAnnotation
  private int strategy = 1;
  private String myName;
  private int advertiseInterval;
  private boolean permanent;
  private boolean needWakeUp = false;
  /**
   * Defaults to false here, whereas AdvertiseOptions starts with advertising on.
   */
  private boolean needAdvertise;
  @ScanModeAnnotation
  private int advertiseType = 0;

  private byte[] customizedData;

  @ProtocolTypeAnnotation
  private int advertiseChannel;
  private String pcCustomizedData;

  private boolean changeData;


  public void setPermanent(boolean permanent) {
    this.permanent = permanent;
  }

  public void setCustomizedData(byte[] customizedData) {
    this.customizedData = customizedData;
  }

  /**
   * TextUtils.equals treats two null ids as equal, so two sessions that both lack an id count as
   * the same session.
   */
  public boolean isSameSession(AdvertiseSession session) {
    if (session == null) {
      return false;
    }
    return TextUtils.equals(getSessionId2(), session.getSessionId2());
  }

  public void setChangeData(boolean changeData) {
    this.changeData = changeData;
  }

  public void setPcCustomizedData(String pcCustomizedData) {
    this.pcCustomizedData = pcCustomizedData;
  }

  @Override
  public String toString() {
    return "AdvertiseSession{" +
        "sd='" + sessionId2 + '\'' +
        ", mStrategy=" + strategy +
        ", mMyName='" + myName + '\'' +
        ", advertiseInterval=" + advertiseInterval +
        ", mNeedWakeUp=" + needWakeUp +
        ", mAdvertiseType=" + advertiseType +
        ", mAdChannel=" + advertiseChannel +
        ", customizedData:" + Arrays.toString(customizedData) +
        ", mPcCustomizedData=" + pcCustomizedData +
        '}';
  }

  /**
   * Like the options builder, it holds one instance made up front, and every build call returns
   * that same mutable object.
   */
  public static class Builder {

    private AdvertiseSession session = new AdvertiseSession();

    public Builder() {
    }


    public Builder setAdvertiseChannel(@ProtocolTypeAnnotation int advertiseChannel) {
      session.setAdvertiseChannel(advertiseChannel);
      return this;
    }

    public Builder setSessionInfo(int uid, String processName, String packageName) {
      session.setSessionId(uid);
      session.setSessionName(processName);
      session.setProcessName(packageName);
      return this;
    }

    /**
     * Stores type and data as given, without the emptiness and 16-byte checks that
     * AdvertiseOptions.Builder applies.
     */
    public Builder setAdvertiseTypeAndData(@ScanModeAnnotation int advertiseType, byte[]
        customizedData) {
      session.setAdvertiseType(advertiseType);
      session.setCustomizedData(customizedData);
      return this;
    }

    public Builder setMyName(String myName) {
      session.setMyName(myName);
      return this;
    }

    public Builder setNeedWakeUp(boolean needWakeUp) {
      session.setNeedWakeUp(needWakeUp);
      return this;
    }

    public AdvertiseSession build() throws IllegalArgumentException {
      return session;
    }

    public Builder setAdvertiseInterval(int advertiseInterval) {
      session.setAdvertiseInterval(advertiseInterval);
      return this;
    }

    public Builder setPcCustomizedData(String pcCustomizedData) {
      session.setPcCustomizedData(pcCustomizedData);
      return this;
    }

    public Builder setNeedAdvertise(boolean needAdvertise) {
      session.setNeedAdvertise(needAdvertise);
      return this;
    }

    public Builder setStrategy(@ChannelStateAnnotation int strategy) {
      session.setStrategy(strategy);
      return this;
    }

    /**
     * Sets sessionId2, the key that equals, hashCode and isSameSession rely on.
     */
    public Builder setSessionId(String sd) {
      session.setSessionId(sd);
      return this;
    }


    public Builder setChangeData(boolean changeData) {
      session.setChangeData(changeData);
      return this;
    }
  }

  public int getAdvertiseChannel() {
    return advertiseChannel;
  }

  private void setAdvertiseInterval(int advertiseInterval) {
    this.advertiseInterval = advertiseInterval;
  }

  private void setNeedWakeUp(boolean needWakeUp) {
    this.needWakeUp = needWakeUp;
  }

  public int getAdvertiseInterval() {
    return advertiseInterval;
  }

  @ChannelStateAnnotation
  public int getStrategy() {
    return strategy;
  }

  public byte[] getCustomizedData() {
    return customizedData;
  }

  public String getMyName() {
    return myName;
  }

  private void setNeedAdvertise(boolean needAdvertise) {
    this.needAdvertise = needAdvertise;
  }

  public String getPcCustomizedData() {
    return pcCustomizedData;
  }

  public String getSessionId2() {
    return sessionId2;
  }


  private void setAdvertiseType(int advertiseType) {
    this.advertiseType = advertiseType;
  }

  public int getAdvertiseType() {
    return advertiseType;
  }

  public boolean isPermanent() {
    return permanent;
  }

  public boolean isNeedWakeUp() {
    return needWakeUp;
  }

  public boolean isNeedAdvertise() {
    return needAdvertise;
  }

  public boolean isChangeData() {
    return changeData;
  }
}
