package com.vivo.vcodeimpl.event.exception;

import android.content.Context;
import android.os.Process;

import androidx.annotation.Keep;

import com.vivo.vcode.json.annotation.FieldAlias;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.params.CommonParams;

@Keep
public class ExceptionEventInfo {
    // runtime
    @FieldAlias("t")
    private long mTime;

    // common
    @FieldAlias("vs")
    private long mVCodeSDkVerCode;
    @FieldAlias("vi")
    private long mVCodeImplVerCode;
    @FieldAlias("sv")
    private String mSoftVersion;
    @FieldAlias("pid")
    private int mPid;
    @FieldAlias("pkg")
    private String mPkgName;
    @FieldAlias("vn")
    private String mVersionName;
    @FieldAlias("vc")
    private long mVersionCode;

    // exception
    @FieldAlias("tp")
    private int mCrashType;
    @FieldAlias("fg")
    private int mForeground;
    @FieldAlias("ct")
    private String mThreadName;
    @FieldAlias("pn")
    private String mProcessName;
    @FieldAlias("sth")
    private String mStackTraceHash;
    @FieldAlias("st")
    private String mStackTrace;
    @FieldAlias("fh")
    private String mFullHash;
    @FieldAlias("mid")
    private String mModuleId;

    @FieldAlias("no")
    private int mNumber;

    /**
     * Needs a non-null context from TrackerConfigImpl, since the package name and version are read
     * from it.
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
        mFullHash = computeFullHash();
        mModuleId = TrackerConfigImpl.getInstance().getModuleId();
        // Starts at one; each later exception with the same full hash increments it instead of
        // adding a record.
        mNumber = 1;
    }

    /**
     * Joins crash type, versions, package, foreground flag, process name, stack-trace hash and
     * module id with "&". Time, pid, thread name and the full stack text are left out, so the same
     * crash in another run or thread gets the same hash.
     */
    private String computeFullHash() {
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
