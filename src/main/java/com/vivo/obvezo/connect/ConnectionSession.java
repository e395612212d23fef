/*
 * Models one connection between this device and a peer: its ids, role, channel, state flags,
 * callbacks and layer-switch bookkeeping, plus encryption through a cipher session. No cipher
 * object is stored here. Every cipher operation asks ObveZoCipherManager for the node and then
 * finds the session on it by remoteNodeId, so the value given to setRemoteNodeId selects the
 * session that encrypt, decrypt, key agreement and verification use. Key agreement saves its time
 * in shared preferences under the cipher id, and reading the key info removes that record.
 * Instances come from the constructors or from SessionBuilder, which also applies the channel.
 */
package com.vivo.obvezo.connect;

import com.vivo.connbase.App;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.cipher.CipherNode;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.obvezo.constants.ChannelTypeAnnotation;
import com.vivo.obvezo.constants.ConnectStateType;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.obvezo.messaging.Session;
import com.vivo.obvezo.util.ArgumentChecks;
import com.vivo.obvezo.util.SharedPrefsUtils;
import app.obvezo.ConnLog;
import com.vivo.seckeysdk.utils.SecurityKeyException;

public class ConnectionSession extends Session {
  private static final String TAG = "ConnectionSessionTAG";
  private String deviceId;
  private String targetName;
  private String serviceId;
  /**
   * Neither constructor sets this, so it starts at 0 and gets its value from setChannel, which
   * SessionBuilder.build() calls.
   */
  private @ProtocolTypeAnnotation int channel;
  private boolean keyAgreed;
  private boolean secureChannel;
  private boolean encrypted;
  private @ConnectStateType int connectionState;
  private boolean asServer;
  /**
   * Starts at 0 and changes only through setDisconnectType.
   */
  private @ChannelTypeAnnotation int disconnectType = 0;
  private String remoteDeviceName;
  private ConnectOptions connectOptions;
  private IConnectionCallback connectCallback;
  private Runnable switchLayerTimeoutRunnable; // 切换层超时任务
  private IPayloadCallback payloadCallback;
  private DiscoveryEngine.ConnectionCallback switchLayerCallback; // 切换层回调
  /**
   * Milliseconds since the epoch when built through the shorter constructor; SessionBuilder passes
   * whatever setCreateTime gave, or 0 if it was never called.
   */
  private long createTime;

  private int dataAmount;
  private boolean od;

  private String remoteUuid;
  private String remoteNodeId;

  private int switchLayerCount;

  private String packageName;
  private String remoteIp;
  private boolean lowerThan1022;
  private boolean between1022And1024;

  public ConnectionSession(int cid, String remoteEndpointId, String remoteServiceName,
      String deviceId, String targetName, String serviceId, @ConnectStateType int state,
      boolean asServer, @ResultCodeAnnotation int dataAmount,
      ConnectOptions connectOptions, IConnectionCallback connectCallback) {
    // Stamps the creation time with the current wall-clock time and delegates to the full
    // constructor.
    this(cid, remoteEndpointId, remoteServiceName, deviceId, targetName, serviceId, state, asServer,
        dataAmount, connectOptions, connectCallback, System.currentTimeMillis());
  }

  public ConnectionSession(int connectionId, String remoteId, String remoteServiceId,
      String deviceId, String targetName, String serviceId, @ConnectStateType int connectionState,
      boolean asServer, @ResultCodeAnnotation int dataAmount, ConnectOptions connectOptions,
      IConnectionCallback connectCallback, long createTime) {
    // The first three arguments go to Session; the rest are stored as given, with no null or range
    // checks.
    super(connectionId, remoteId, remoteServiceId);
    this.deviceId = deviceId;
    this.targetName = targetName;
    this.serviceId = serviceId;
    this.connectionState = connectionState;
    this.asServer = asServer;
    this.dataAmount = dataAmount;
    this.connectOptions = connectOptions;
    this.connectCallback = connectCallback;
    this.createTime = createTime;
  }

  public boolean isAsServer() {
    return asServer;
  }

  public boolean hasRemoteSession() {
    // True only when a node exists and holds a session for the current remoteNodeId; each
    // getCipherNode() call goes back to the manager.
    return getCipherNode() != null && getCipherNode().hasSession(this.getRemoteNodeId());
  }

  public boolean isKeyAgreed() {
    return keyAgreed;
  }

  public boolean isSecureChannel() {
    return secureChannel;
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public boolean isOd() {
    return od;
  }

  public void bindCipherNode() {
    if (getCipherNode() != null) {
      // Asks the node to remove the cipher session filed under this session's service id and local
      // device id; with no node it does nothing.
      getCipherNode().removeCipherSession(serviceId, deviceId);
    }
  }

  public void removeCipherSession() {
    ConnLog.info(TAG, "removeCipherCipherSession");
    if (getCipherNode() == null) {
      ConnLog.warn(TAG, "cipherNode is null, do nothing");
      return;
    }
    // Clears by remote node id, unlike bindCipherNode, which keys on the service id and local
    // device id.
    getCipherNode().clearCipherSession(this.getRemoteNodeId());
  }

  /**
   * 创建一个Cipher会话
   */
  public CipherSession generateCipherSession(String remoteDeviceId,
      String remoteDeviceName, boolean asServer) throws SecurityKeyException {

    // remoteDeviceName and asServer appear only in this log line; the lookup below uses the
    // service id, the local device id and remoteDeviceId, and returns null when there is no node.
    ConnLog.info(TAG, "generateCipherSession remoteND:" + remoteDeviceId
        + ", remoteUD:" + remoteDeviceName + ", asServer:" + asServer);

    if (getCipherNode() == null) {
      ConnLog.warn(TAG, "Cipher Node is null, do nothing.");
      return null;
    }
    return getCipherNode().getCipherSession(getServiceId(),getDeviceId(), remoteDeviceId);

  }

  public void setConnectCallback(IConnectionCallback connectCallback) {
    this.connectCallback = connectCallback;
  }

  public void setPayloadCallback(IPayloadCallback payloadCallback) {
    this.payloadCallback = payloadCallback;
  }

  public void setConnectOptions(ConnectOptions connectOptions) {
    this.connectOptions = connectOptions;
  }

  public void setSwitchLayerCallback(DiscoveryEngine.ConnectionCallback switchLayerCallback) {
    this.switchLayerCallback = switchLayerCallback;
  }

  public void setSwitchLayerTimeoutRunnable(Runnable runnable) {
    this.switchLayerTimeoutRunnable = runnable;
  }

  public void setAsServer(boolean asServer) {
    this.asServer = asServer;
  }


  public void setChannel(@ProtocolTypeAnnotation int channel) {
    this.channel = channel;
  }

  public void setKeyAgreed(boolean keyAgreed) {
    this.keyAgreed = keyAgreed;
  }


  public void setConnectionState(@ConnectStateType int state) {
    this.connectionState = state;
  }

  public void setSecureChannel(boolean secureChannel) {
    this.secureChannel = secureChannel;
  }

  public boolean performKeyAgreement(String keyAgreementParams) throws SecurityKeyException {
    ConnLog.info(TAG,
        "doKeyAgreement, mCipherSession:" + getCipherSession());
    boolean result = false;
    // With no cipher session the method returns false and records no time; otherwise the time is
    // saved under the cipher id whatever doKeyAgreement returned, and getCipherKeyInfo later
    // removes it.
    if (getCipherSession() != null) {
      result = getCipherSession().doKeyAgreement(keyAgreementParams);
      long curTime = System.currentTimeMillis();
      String cipherId = getCipherSession().getCipherId();
      SharedPrefsUtils.saveDoKeyAgreementTime(App.getInstance(), cipherId, curTime);
    }
    return result;
  }



  /**
   * 获取CipherNode实例
   * @return CipherNode实例
   */
  public CipherNode getCipherNode() {
    // Nothing is cached: every caller, including the repeated null checks in this class, goes
    // through the manager's getOrCreateNode.
    return ObveZoCipherManager.getInstance().getOrCreateNode();
  }


  public void setDataAmount(int dataAmount) {
    this.dataAmount = dataAmount;
  }

  public void setRemoteDeviceName(String remoteDeviceName) {
    this.remoteDeviceName = remoteDeviceName;
  }

  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }

  public String getCipherNodeId() {
    ConnLog.info(TAG, "mCipherNode:" + getCipherNode());
    // Returns null without a node, otherwise the node id of the node's device node.
    return getCipherNode() == null
            ? null : getCipherNode().getDeviceNode().getNodeId();
  }

  public void setRemoteUuid(String remoteUuid) {
    this.remoteUuid = remoteUuid;
  }

  public void setOd(boolean od) {
    this.od = od;
  }

  public void setDisconnectType(@ChannelTypeAnnotation int type) {
    this.disconnectType = type;
  }

  public CipherSession getCipherSession() {
    ConnLog.info(TAG, "get remoteNodeId:" + getRemoteNodeId());
    // The session is looked up by remoteNodeId on each call, so changing the remote node id
    // switches which session encrypt, decrypt and the key methods use.
    return getCipherNode() == null ? null
            : getCipherNode().getSession(getRemoteNodeId());
  }

  public void setSwitchLayerCount(int switchLayerCount) {
    this.switchLayerCount = switchLayerCount;
  }

  /**
   * The value stored here is the key for every cipher session lookup in this class.
   */
  public void setRemoteNodeId(String deviceId) {
    this.remoteNodeId = deviceId;
  }

  public String getCipherSessionId() {
    return getCipherSession() == null ? null
            : getCipherSession().getSessionId();
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public @ProtocolTypeAnnotation int getChannel() {
    return channel;
  }

  public void setTargetName(String targetName) {
    this.targetName = targetName;
  }

  public IConnectionCallback getConnectCallback() {
    return connectCallback;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public ConnectOptions getConnectOptions() {
    return connectOptions;
  }

  public int getConnectionState() {
    return this.connectionState;
  }

  public int getDataAmount() {
    return dataAmount;
  }

  public int getDisconnectType() {
    return disconnectType;
  }

  public String getCipherKeyInfo() {

    // With no session this returns null and touches no stored time; otherwise the removal below
    // pairs with the save in performKeyAgreement, under the same cipher id.
    if (getCipherSession() == null) {
      return null;
    }

    // 删除密钥协商时间
    SharedPrefsUtils.removeDoKeyAgreementTime(App.getInstance(), getCipherSession().getCipherId());
    return getCipherSession().getKeyAgreementParams();
  }

  public IPayloadCallback getPayloadCallback() {
    return payloadCallback;
  }

  public int getSwitchLayerCount() {
    return switchLayerCount;
  }

  public String getRemoteDeviceName() {
    return remoteDeviceName;
  }

  public String getRemoteUuid() {
    return remoteUuid;
  }

  public String getRemoteNodeId() {
    return remoteNodeId;
  }

  public long getCreateTime() {
    return createTime;
  }

  @Override
  public String toString() {
    // Prints the callbacks and the timeout runnable through their own toString, and reads state
    // and channel twice, once by field and once by getter.
    return "ConnectionSession{"
        + "mtdd='" + deviceId + '\''
        + ", mtsd='" + serviceId + '\''
        + ", mTargetName='" + targetName + '\''
        + ", mConnectionState=" + connectionState + ", asServer=" + asServer
        + ", disconnType=" + disconnectType
        + ", remoteDeviceName='" + remoteDeviceName + '\''
        + ", mConnectOptions=" + connectOptions
        + ", mConnectCallback=" + connectCallback
        + ", mSwitchLayerTimeoutRunnable=" + switchLayerTimeoutRunnable
        + ", mPayloadCallback=" + payloadCallback
        + ", mSwitchLayerCallback=" + switchLayerCallback
        + ", mDataAmount=" + dataAmount + ", isOd=" + od
        + ", ConnectionState=" + getConnectionState() + ", channel=" + getChannel()
        + '}';
  }

  public DiscoveryEngine.ConnectionCallback getSwitchLayerCallback() {
    return switchLayerCallback;
  }

  public Runnable getSwitchLayerTimeoutRunnable() {
    return switchLayerTimeoutRunnable;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getTargetName() {
    return targetName;
  }

  public String getServiceId() {
    return serviceId;
  }

  public boolean isRemoteVerified() {
    // True only when a session exists for remoteNodeId and reports isSessionReady; with no node or
    // no session it is false.
    return getCipherSession()!= null && getCipherSession().isSessionReady();
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setRemoteIp(String remoteIp) {
    this.remoteIp = remoteIp;
  }

  /** The peer runs a connect version below 1022. */
  public boolean isLowerThan1022() {
    return lowerThan1022;
  }

  public void setLowerThan1022(boolean lowerThan1022) {
    this.lowerThan1022 = lowerThan1022;
  }

  /** The peer runs a connect version from 1022 up to 1024. */
  public boolean isBetween1022And1024() {
    return between1022And1024;
  }

  public void setBetween1022And1024(boolean between1022And1024) {
    this.between1022And1024 = between1022And1024;
  }

  /**
   * Collects constructor arguments with defaults: asServer false, dataAmount -1, channel 0,
   * createTime 0 and every reference null. Fields such as remoteNodeId, packageName and remoteIp
   * cannot be set here and must be set on the built session.
   */
  public static class SessionBuilder {
    private int connectionId;
    private String remoteId;
    private String remoteServiceId;
    private String localDeviceId;
    private String targetName;
    private String serviceId;
    private @ConnectStateType int connectionState;
    private boolean asServer;
    private ConnectOptions connectOptions;
    private IConnectionCallback connectCallback;
    private long createTime;

    private @ResultCodeAnnotation int dataAmount = -1;

    private @ProtocolTypeAnnotation int channel = 0;

    public SessionBuilder setChannel(@ProtocolTypeAnnotation int channel) {
      this.channel = channel;
      return this;
    }

    public SessionBuilder() {
      asServer = false;
    }

    /**
     * Sets the three values passed to Session's constructor together.
     */
    public SessionBuilder setConnection(int connectionId, String remoteId, String remoteServiceId) {
      this.connectionId = connectionId;
      this.remoteId = remoteId;
      this.remoteServiceId = remoteServiceId;
      return this;
    }

    public SessionBuilder setCreateTime(long createTime) {
      this.createTime = createTime;
      return this;
    }

    public SessionBuilder setConnectCallback(IConnectionCallback connectCallback) {
      this.connectCallback = connectCallback;
      return this;
    }

    public SessionBuilder setConnectOptions(ConnectOptions connectOptions) {
      this.connectOptions = connectOptions;
      return this;
    }

    /**
     * Becomes the session's deviceId, which the cipher lookups use as the local device id.
     */
    public SessionBuilder setLocalDeviceId(String deviceId) {
      this.localDeviceId = deviceId;
      return this;
    }

    public SessionBuilder setAsServer(boolean asServer) {
      this.asServer = asServer;
      return this;
    }

    public ConnectionSession build() {
      // The constructor has no channel parameter, so the channel is applied right after
      // construction; without this line every built session would stay on channel 0.
      ConnectionSession session = new ConnectionSession(connectionId, remoteId, remoteServiceId,
          localDeviceId, targetName, serviceId, connectionState, asServer,
          dataAmount, connectOptions, connectCallback, createTime);
      session.setChannel(channel);
      return session;
    }

    public SessionBuilder setConnectionState(@ConnectStateType int connectionState) {
      this.connectionState = connectionState;
      return this;
    }

    public SessionBuilder setServiceId(String serviceId) {
      this.serviceId = serviceId;
      return this;
    }

    public SessionBuilder setDataAmount(@ResultCodeAnnotation int dataAmount) {
      this.dataAmount = dataAmount;
      return this;
    }


    public SessionBuilder setTargetName(String targetName) {
      this.targetName = targetName;
      return this;
    }
  }

  public byte[] encrypt(byte[] payloadData) throws SecurityKeyException {
    // Null or empty input fails the argument check before any cipher lookup; a missing session
    // then raises IllegalStateException rather than returning null.
    ArgumentChecks.checkArgument(payloadData != null && payloadData.length > 0,
        "encryptedData is null");
    if (getCipherSession() == null) {
      throw new IllegalStateException("mCipherSession is null");
    }
    return getCipherSession().encrypt(payloadData);
  }

  public byte[] decrypt(byte[] payloadData) throws SecurityKeyException {
    // Checks run in the same order as in encrypt: the argument first, then the session;
    // SecurityKeyException can still come from the session's decrypt.
    ArgumentChecks.checkArgument(payloadData != null && payloadData.length > 0,
        "data is empty.");
    if (getCipherSession() == null) {
      throw new IllegalStateException("mCipherSession is null.");
    }
    return getCipherSession().decrypt(payloadData);
  }
}
