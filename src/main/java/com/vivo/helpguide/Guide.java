/*
 * Immutable carrier for one help guide: an id plus flags for network access, filtering, smart
 * multi-window and tips gathering, read back through getters and printed by toString.
 */
package com.vivo.helpguide;

/**
 * 引导数据实体类
 */
public class Guide {
    private final boolean netAllowed;
    private final int guideId;
    private final boolean needFilter;
    private final boolean smartMultiWindow;
    private final boolean supportTipsGather;

    /**
     * Three-flag form; smartMultiWindow and supportTipsGather both default to false.
     */
    public Guide(int guideId, boolean isNetAllowed, boolean needFilter) {
        this.netAllowed = isNetAllowed;
        this.guideId = guideId;
        this.needFilter = needFilter;
        this.supportTipsGather = false;
        this.smartMultiWindow = false;
    }

    /**
     * Adds supportTipsGather; smartMultiWindow still defaults to false.
     */
    public Guide(int guideId, boolean isNetAllowed, boolean needFilter, boolean supportTipsGather) {
        this.netAllowed = isNetAllowed;
        this.guideId = guideId;
        this.needFilter = needFilter;
        this.smartMultiWindow = false;
        this.supportTipsGather = supportTipsGather;
    }

    /**
     * Sets every field explicitly; the other two constructors match this one with their missing
     * flags fixed to false.
     */
    public Guide(int guideId, boolean isNetAllowed, boolean needFilter, boolean smartMultiWindow, boolean supportTipsGather) {
        this.netAllowed = isNetAllowed;
        this.guideId = guideId;
        this.needFilter = needFilter;
        this.smartMultiWindow = smartMultiWindow;
        this.supportTipsGather = supportTipsGather;
    }

    public int getGuideId() {
        return guideId;
    }

    public boolean getNeedFilter() {
        return needFilter;
    }

    public boolean isNetAllowed() {
        return netAllowed;
    }

    public boolean isSmartMultiWindow() {
        return smartMultiWindow;
    }

    public boolean isSupportTipsGather() {
        return supportTipsGather;
    }

    @Override
    public String toString() {
        // Lists all five fields for logging, e.g. Guide{netAllowed=true, guideId=3,
        // needFilter=false, smartMultiWindow=false, supportTipsGather=false}.
        return "Guide{" +
                "netAllowed=" + netAllowed +
                ", guideId=" + guideId +
                ", needFilter=" + needFilter +
                ", smartMultiWindow=" + smartMultiWindow +
                ", supportTipsGather=" + supportTipsGather +
                '}';
    }
}
