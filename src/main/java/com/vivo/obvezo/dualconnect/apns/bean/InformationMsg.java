/*
 * Extends the shared notification content with message-specific data: phone number, an information
 * type, contact name, SIM card number and verification code. The constructor passes the eight
 * common values to the NotificationMsg constructor and keeps the other five here. The overridden
 * getters and setters read and write the inherited public fields unchanged. toString hides the
 * personal strings with a local mask helper, so a logged message shows only their lengths.
 */
package com.vivo.obvezo.dualconnect.apns.bean;

/**
 * @ClassName: InformationMsg
 */
public class InformationMsg extends NotificationMsg {
    private String phoneNumber;
    private int informationType;
    private String contactName;
    private String simCardNumber;
    private String verificationCode;

    /**
     * Argument order matters: the first eight go to the superclass in its order and the last five
     * are the message fields. Swapping two String arguments still compiles but stores the values
     * in the wrong fields.
     */
    public InformationMsg(String title, String text, int type, long stamp, String packageName, String appName, String senderDevice, String msgId, String phoneNumber, int informationType, String contactName, String simCardNumber, String verificationCode) {
        super(title, text, type, stamp, packageName, appName, senderDevice, msgId);
        this.phoneNumber = phoneNumber;
        this.informationType = informationType;
        this.contactName = contactName;
        this.simCardNumber = simCardNumber;
        this.verificationCode = verificationCode;
    }

    /**
     * These overrides return the same inherited fields as the superclass getters, so calls through
     * either type give the same value.
     */
    @Override
    public String getAppName() {
        return appName;
    }

    public String getContactName() {
        return contactName;
    }

    public int getInformationType() {
        return informationType;
    }

    @Override
    public String getMsgId() {
        return msgId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSimCardNumber() {
        return simCardNumber;
    }

    @Override
    public long getStamp() {
        return stamp;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    @Override
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setInformationType(int informationType) {
        this.informationType = informationType;
    }

    @Override
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSimCardNumber(String simCardNumber) {
        this.simCardNumber = simCardNumber;
    }

    @Override
    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /**
     * Keeps only the length, so "abcd" becomes "***(4)", an empty string gives "***(0)" and null
     * gives the text "null".
     */
    private static String mask(String value) {
        return value == null ? "null" : "***(" + value.length() + ")";
    }

    /**
     * Like NotificationMsg.toString, this masks title and text, and it also masks phone
     * number, contact name, SIM card number and verification code.
     */
    @Override
    public String toString() {
        // packageName, appName, senderDevice and msgId are printed unmasked, and informationType,
        // type and stamp appear as plain numbers.
        return "InformationMsg{" +
                "phoneNumber='" + mask(phoneNumber) + '\'' +
                ", informationType=" + informationType +
                ", contactName='" + mask(contactName) + '\'' +
                ", simCardNumber='" + mask(simCardNumber) + '\'' +
                ", verificationCode='" + mask(verificationCode) + '\'' +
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
}
