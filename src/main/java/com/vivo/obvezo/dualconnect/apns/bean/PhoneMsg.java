/*
 * Extends the notification content with incoming-call details: caller number and its type, contact
 * name, SIM slot, operator, location, a private-number flag and ring duration. The constructor
 * hands the eight common values to NotificationMsg and stores the rest in public fields, which the
 * getters and setters wrap. Parcelling uses only the inherited writeToParcel and CREATOR. So these
 * call fields are never written to a Parcel, and a parcelled copy comes back as a plain
 * NotificationMsg.
 */
package com.vivo.obvezo.dualconnect.apns.bean;

/**
 * @ClassName: PhoneMsg
 * @description: the pushing of incall
 */
public class PhoneMsg extends NotificationMsg {

    public String phoneNumber;//来电号码
    public String phoneNumberType;
    public String contactName;//联系人名字；
    public int simCardNumber;//标识卡槽号
    public String operatorName;//卡槽运营商
    public String location;//归属地，如广东移动
    public boolean isEncrypted;//是否为隐私电话 true，是； false，不是
    public int ringDuration;//响铃时长


    /**
     * The first eight arguments follow the NotificationMsg order. simCardNumber is an int here,
     * unlike the String used in InformationMsg.
     */
    public PhoneMsg(String title, String text, int type, long stamp, String packageName, String appName, String senderDevice, String msgId,
                    String phoneNumber, String phoneNumberType, String contactName, int simCardNumber, String operatorName, String location, boolean isEncrypted, int ringDuration) {
        super(title, text, type, stamp, packageName, appName, senderDevice, msgId);
        this.phoneNumber = phoneNumber;
        this.phoneNumberType = phoneNumberType;
        this.contactName = contactName;
        this.simCardNumber = simCardNumber;
        this.operatorName = operatorName;
        this.location = location;
        this.isEncrypted = isEncrypted;
        this.ringDuration = ringDuration;
    }

    public String getContactName() {
        return contactName;
    }

    public String getLocation() {
        return location;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberType() {
        return phoneNumberType;
    }

    public int getRingDuration() {
        return ringDuration;
    }

    public int getSimCardNumber() {
        return simCardNumber;
    }

    /**
     * The getter and setter drop the "is" prefix of the field name: isEncrypted() and
     * setEncrypted(boolean).
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumberType(String phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }

    public void setRingDuration(int ringDuration) {
        this.ringDuration = ringDuration;
    }

    public void setSimCardNumber(int simCardNumber) {
        this.simCardNumber = simCardNumber;
    }

    /**
     * Like NotificationMsg.toString, this masks title, text, phone number, contact name and
     * location.
     */
    @Override
    public String toString() {
        // phoneNumberType, simCardNumber, operatorName, isEncrypted and ringDuration stay in clear
        // text.
        return "PhoneMsg{" +
                "phoneNumber='" + mask(phoneNumber) + '\'' +
                ", phoneNumberType='" + phoneNumberType + '\'' +
                ", contactName='" + mask(contactName) + '\'' +
                ", simCardNumber=" + simCardNumber +
                ", operatorName='" + operatorName + '\'' +
                ", location='" + mask(location) + '\'' +
                ", isEncrypted=" + isEncrypted +
                ", ringDuration=" + ringDuration +
                ", title='" + mask(title) + '\'' +
                ", text='" + mask(text) + '\'' +
                ", type=" + type +
                ", stamp=" + stamp +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", senderDevice='" + senderDevice + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }

    /**
     * Keeps only the length, so "abcd" becomes "***(4)". A null returns null, which the string
     * concatenation in toString prints as "null".
     */
    private static String mask(String value) {
        return value == null ? null : "***(" + value.length() + ")";
    }
}
