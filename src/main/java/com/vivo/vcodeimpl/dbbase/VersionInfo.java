/*
 * Value object holding five version strings with Gson names. equals and hashCode compare them
 * field by field, so two instances built separately match when all five strings match.
 */
package com.vivo.vcodeimpl.dbbase;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodecommon.StringUtils;

public class VersionInfo {
    @SerializedName("sys")
    protected String sys;
    @SerializedName("sdk")
    protected String sdk;
    @SerializedName("implVer")
    protected String implVer;
    @SerializedName("mvc")
    protected String mvc;
    @SerializedName("mvn")
    protected String mvn;

    /**
     * Null-safe string equality: two nulls are equal, a null against a non-null is not, and
     * otherwise String.equals decides.
     */
    private boolean isEqual(String a, String b) {
        if(a == b) {
            return true;
        } else if(a != null && b != null) {
            return a.equals(b);
        } else {
            return false;
        }
    }

    public VersionInfo() {
    }

    /**
     * Copy constructor. A null argument yields an instance with all fields null instead of
     * throwing.
     */
    public VersionInfo(VersionInfo versionInfo) {
        if(versionInfo != null) {
            this.sys = versionInfo.sys;
            this.sdk = versionInfo.sdk;
            this.implVer = versionInfo.implVer;
            this.mvc = versionInfo.mvc;
            this.mvn = versionInfo.mvn;
        }

    }

    public String getSys() {
        return this.sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getSdk() {
        return this.sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getImplVer() {
        return this.implVer;
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public String getMvc() {
        return this.mvc;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public String getMvn() {
        return this.mvn;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && obj instanceof VersionInfo) {
            // The && chain skips the remaining comparisons after the first mismatch, and all five
            // fields must match for true.
            boolean isEqual = true;
            VersionInfo other = (VersionInfo)obj;
            isEqual = isEqual && this.isEqual(this.implVer, other.getImplVer());
            isEqual = isEqual && this.isEqual(this.mvc, other.getMvc());
            isEqual = isEqual && this.isEqual(this.mvn, other.getMvn());
            isEqual = isEqual && this.isEqual(this.sdk, other.getSdk());
            isEqual = isEqual && this.isEqual(this.sys, other.getSys());
            return isEqual;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same five fields as equals, with null
        // counting as 0, so equal objects hash alike. With every field null: 31*17 = 527, then
        // four more multiplications by 31 give 486695567, which stays within int range.
        byte seed = 17;
        int hash = 31 * seed + (this.implVer == null?0:this.implVer.hashCode());
        hash = 31 * hash + (this.mvc == null?0:this.mvc.hashCode());
        hash = 31 * hash + (this.mvn == null?0:this.mvn.hashCode());
        hash = 31 * hash + (this.sdk == null?0:this.sdk.hashCode());
        hash = 31 * hash + (this.sys == null?0:this.sys.hashCode());
        return hash;
    }

    @Override
    public String toString() {
        return StringUtils.concatNonNull(new Object[]{"VersionInfo{", "implVer=", this.implVer, ", mvc='", this.mvc, ", mvn='", this.mvn, ", sdk='", this.sdk, ", sys=", this.sys, Character.valueOf('}')});
    }
}
