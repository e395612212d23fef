/*
 * Captures one Java exception together with app, SDK and device details, serialized by Gson under
 * short keys. The constructor fills every field at creation time and then derives a full hash from
 * the fields that describe the crash, leaving out time, pid, thread name and the full stack text.
 * JavaExceptionHandler uses that hash to merge repeats of the same crash into one record by
 * raising its number.
 */
package com.vivo.vcodeimpl.event.exception;

import android.content.Context;
import android.os.Process;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.params.CommonParams;

@Keep
public class ExceptionEventInfo {
    // runtime
    @SerializedName("t")
    private long mTime;

    // common
    @SerializedName("vs")
    private long mVCodeSDkVerCode;
    @SerializedName("vi")
    private long mVCodeImplVerCode;
    @SerializedName("sv")
    private String mSoftVersion;
    @SerializedName("pid")
    private int mPid;
    @SerializedName("pkg")
    private String mPkgName;
    @SerializedName("vn")
    private String mVersionName;
    @SerializedName("vc")
    private long mVersionCode;

    // exception
    @SerializedName("tp")
    private int mCrashType;
    @SerializedName("fg")
    private int mForeground;
    @SerializedName("ct")
    private String mThreadName;
    @SerializedName("pn")
    private String mProcessName;
    @SerializedName("sth")
    private String mStackTraceHash;
    @SerializedName("st")
    private String mStackTrace;
    @SerializedName("fh")
    private String mFullHash;
    @SerializedName("mid")
    private String mModuleId;

    /**
     * Occurrence count; starts at 1 and is raised by one each time JavaExceptionHandler sees
     * another exception with an equal full hash.
     */
    @SerializedName("no")
    private int mNumber;

    /**
     * Reads the context from TrackerConfigImpl, so the tracker config must hold a context before
     * any exception is recorded.
     */
    ExceptionEventInfo(int type, int foreground, String ct, String sth, String st) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        //runtime
        mTime = System.currentTimeMillis();
        //common
        mVCodeSDkVerCode = CommonParams.getSdkVersion();
        mVCodeImplVerCode = CommonParams.getImplVersion();
        mSoftVersion = DeviceInfo.getDisplayVersion();
        mPid = Process.myPid();
        mPkgName = context.getPackageName();
        mVersionName = PackageUtil.getOwnVersionName(context);
        mVersionCode = PackageUtil.getOwnVersionCode(context);
        //exception
        mCrashType = type;
        mForeground = foreground;
        mThreadName = ct;
        mProcessName = ProcessUtil.getSelfCmdline();
        mStackTraceHash = sth;
        mStackTrace = st;
        // Runs after the fields it reads have been set, apart from mModuleId, which is assigned on
        // the next line and so is still null when the hash input is built.
        mFullHash = computeFullHash();
        mModuleId = TrackerConfigImpl.getInstance().getModuleId();
        mNumber = 1;
    }

    private String computeFullHash() {
        // Each value is followed by "&", so e.g. type 2 and foreground 1 contribute "2&" and "1&";
        // two exceptions differing only in time, pid or thread name produce the same input and
        // hence the same hash.
        StringBuilder builder = new StringBuilder(24);
        builder.append(mCrashType).append("&")
                .append(mVCodeSDkVerCode).append("&")
                .append(mVCodeImplVerCode).append("&")
                .append(mSoftVersion).append("&")
                .append(mPkgName).append("&")
                .append(mVersionName).append("&")
                .append(mVersionCode).append("&")
                .append(mForeground).append("&")
                .append(mProcessName).append("&")
                .append(mStackTraceHash).append("&")
                .append(mModuleId).append("&");
        String input = builder.toString();
        return ExceptionUtils.md5(input);
    }

    public String getFullHash() {
        return mFullHash;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }
}
