/*
 * Annotation whose members are package-name string constants.
 * DeviceTypeUtils.getPackageNameForType uses them as the target app for each device type. It can
 * also mark parameters, fields, locals or methods that hold such names.
 */
package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 各应用包名
 */

@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE
	, ElementType.METHOD})
public @interface CCPackageName
{
	String PKG_OBVEZO = "com.vivo.obvezo";
	String PKG_EASY_SHARE = "com.vivo.easyshare";
	String PKG_HEALTH = "com.vivo.health";
	String PKG_HEALTH_EX = "com.vivo.exhealth";
    // Returned for HEADSET devices whose headsetName is "2".
    String PKG_HEADSET_AIRPODS = "com.android.bluetooth";
	String PKG_HEADSET_DEMO = "com.obvezo.connectcenter.demo";
	String PKG_TWS = "com.android.vivo.tws.vivotws";
    String PKG_TWS_EX = "com.vivo.tws.vivotws";
	String PKG_CAR = "com.vivo.car.networking";
	String PKG_UPNPSERVER = "com.vivo.upnpserver";
	String PKG_HANDOFF = "com.vivo.handoff";
    String PKG_VDFS = "com.vivo.vdfs";
    String PKG_VHOME = "com.vivo.vhome";
	String PKG_PRINT = "com.android.printspooler";
    String PKG_CONNECT_CENTER = "com.vivo.obvezo.connectcenter";
    String PKG_PCSUITE = "com.vivo.pcsuite";
}
