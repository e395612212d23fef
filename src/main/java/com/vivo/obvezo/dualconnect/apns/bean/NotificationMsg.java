/*
 * Carries the common content of a notification to be sent: title, text, type, timestamp, package
 * and app name, sending device and message id. It is Parcelable, so it can be written to and
 * rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must list the eight
 * fields in the same order and with the same types. PhoneMsg and InformationMsg extend it and use
 * these public fields directly.
 */
package com.vivo.obvezo.dualconnect.apns.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.handoff.core.util.TextMasker;

/**
 * @ClassName: NotificationMsg
 * @description: the content of notification to be send
 */
public class NotificationMsg implements Parcelable {
    public String title;
    public String text;
    public int type = 3;
    public long stamp;
    public String packageName;
    public String appName;
    public String senderDevice;
    public String msgId;

    public NotificationMsg(String title, String text, int type, long stamp, String packageName, String appName, String senderDevice, String msgId) {
        this.title = title;
        this.text = text;
        this.type = type;
        this.stamp = stamp;
        this.packageName = packageName;
        this.appName = appName;
        this.senderDevice = senderDevice;
        this.msgId = msgId;
    }


    /**
     * Works like the first constructor but takes no app name, so appName stays null until
     * setAppName is called.
     */
    public NotificationMsg(String title, String text, int type, long stamp, String packageName, String senderDevice, String msgId) {
        this.title = title;
        this.text = text;
        this.type = type;
        this.stamp = stamp;
        this.packageName = packageName;
        this.senderDevice = senderDevice;
        this.msgId = msgId;
    }

    /**
     * Reads back in the order writeToParcel wrote: two strings, an int, a long, then four strings.
     * Adding or moving a field on one side but not the other shifts every later read.
     */
    protected NotificationMsg(Parcel in) {
        title = in.readString();
        text = in.readString();
        type = in.readInt();
        stamp = in.readLong();
        packageName = in.readString();
        appName = in.readString();
        senderDevice = in.readString();
        msgId = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel. It always creates a plain NotificationMsg,
     * never a subclass.
     */
    public static final Creator<NotificationMsg> CREATOR = new Creator<NotificationMsg>() {
        @Override
        public NotificationMsg createFromParcel(Parcel in) {
            return new NotificationMsg(in);
        }

        @Override
        public NotificationMsg[] newArray(int size) {
            return new NotificationMsg[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSenderDevice() {
        return senderDevice;
    }

    public long getStamp() {
        return stamp;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSenderDevice(String senderDevice) {
        this.senderDevice = senderDevice;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * text is left out, title goes through TextMasker, and the other fields are printed as they
     * are.
     */
    @Override
    public String toString() {
        return "NotificationMsg{" +
                "title='" + TextMasker.mask(title) + '\'' +
                ", type=" + type +
                ", stamp=" + stamp +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", senderDevice='" + senderDevice + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }


    /**
     * Writes in this order: title, text, type, stamp, packageName, appName, senderDevice, msgId.
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeLong(stamp);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(senderDevice);
        dest.writeString(msgId);
    }
}
