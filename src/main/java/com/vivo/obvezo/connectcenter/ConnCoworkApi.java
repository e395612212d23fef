/*
 * Abstract cowork API built on ApiBase. create reads the ObveZo version into
 * CCParameters.sConnMetaData only while that value is 0 or less, then returns a new
 * ConnCoworkImpl. Subclasses supply getAllBoundDeviceV2.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;

import java.util.List;

public abstract class ConnCoworkApi extends ApiBase implements IConnCoworkService {
    public static final String TAG= "ConnCoworkApi";

    public static ConnCoworkImpl create(Context context) {
        // 版本号尚未读取时获取
        if (CCParameters.sConnMetaData <= 0) {
            CCParameters.sConnMetaData = ConnectCenterUtils.getObveZoVersion(context);
        }
        LogUtil.i(TAG,"[ConnCoworkImpl] connectcenter sdk version is 1,sConnMetaData = " + CCParameters.sConnMetaData);
        return new ConnCoworkImpl(context);
    }

    public ConnCoworkApi(Context context) {
        super(context);
    }

    public abstract List<BoundDeviceInfo> getAllBoundDeviceV2();
}
