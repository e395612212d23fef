/*
 * Bundles a data exchange request and moves it across processes as a Parcelable: an action type
 * tag, a data type, the data string, an option-selection flag and a list of ServiceOption entries.
 * writeToParcel and readFromParcel use the same field order. The option list is written and
 * rebuilt through ServiceOption's own Parcelable code, so the two classes must keep their layouts
 * in step.
 */
package com.vivo.cowork.servicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 数据交互参数类
 */
public class ServiceAction implements Parcelable {
    // 数据示意类型
    @ActionType
    String actionType;
    //数据类型，文本/文本附件，通常是附件类型
    String dataType;
    //数据
    String data;
    //是否是选项型，默认 false，选项型，需要告诉开发者选定哪个。
    boolean optionFilter;
    //相关备注信息
    List<ServiceOption> options;

    /**
     * Leaves every field at its default (null strings and list, false flag), for callers that fill
     * the object through setters or readFromParcel.
     */
    public ServiceAction() {
    }

    public ServiceAction(@ActionType String actionType, String data, boolean optionFilter, List<ServiceOption> options) {
        this.actionType = actionType;
        // This constructor sets dataType to an empty string rather than leaving it null, so
        // getDataType returns "" for objects built this way.
        this.dataType = "";
        this.data = data;
        this.optionFilter = optionFilter;
        // The list is kept by reference, so later changes the caller makes to it show up in this
        // object.
        this.options = options;
    }

    public ServiceAction(@ActionType String actionType, String dataType, String data, boolean optionFilter, List<ServiceOption> options) {
        this.actionType = actionType;
        this.dataType = dataType;
        this.data = data;
        this.optionFilter = optionFilter;
        this.options = options;
    }

    protected ServiceAction(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ServiceAction> CREATOR = new Creator<ServiceAction>() {
        @Override
        public ServiceAction createFromParcel(Parcel in) {
            return new ServiceAction(in);
        }

        @Override
        public ServiceAction[] newArray(int size) {
            return new ServiceAction[size];
        }
    };

    public String getActionType() {
        return actionType;
    }

    public String getData() {
        return data;
    }

    public boolean getOptionFilter() {
        return optionFilter;
    }

    public List<ServiceOption> getOptions() {
        return options;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setOptionFilter(boolean optionFilter) {
        this.optionFilter = optionFilter;
    }

    public void setOptions(List<ServiceOption> options) {
        this.options = options;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionType);
        dest.writeString(this.dataType);
        dest.writeString(this.data);
        dest.writeByte(this.optionFilter ? (byte) 1 : (byte) 0);
        // Written as a count followed by each ServiceOption through its writeToParcel;
        // readFromParcel rebuilds the list with ServiceOption.CREATOR, and a null list comes back
        // as null.
        dest.writeTypedList(this.options);
    }

    public void readFromParcel(Parcel in) {
        this.actionType = in.readString();
        this.dataType = in.readString();
        this.data = in.readString();
        this.optionFilter = in.readByte() != 0;
        this.options = in.createTypedArrayList(ServiceOption.CREATOR);
    }
}
