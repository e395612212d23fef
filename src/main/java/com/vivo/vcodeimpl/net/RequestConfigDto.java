/*
 * Holds the body of a configuration request: flat string fields plus a list of ModuleConfig
 * entries that name modules and their time windows. Values are set and read only through plain
 * accessors with no checks, and unset fields stay null.
 */
package com.vivo.vcodeimpl.net;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 配置请求体
 */
@Keep
public class RequestConfigDto implements Serializable {
    private String did;

    private String adro;

    private String svs;

    /**
     * rom版本
     */
    private String rom;

    /**
     * 渠道号
     */
    private String cm;

    /**
     * 类型
     */
    private String type;

    /**
     * vcode拉取配置的版本号
     */
    private String vs;

    /**
     * 设备型号
     */
    private String prd;

    /**
     * Stored and returned by reference: getMdls hands back the very list given to setMdls, or null
     * if none was set.
     */
    private List<ModuleConfig> mdls;

    public String getAdro() {
        return adro;
    }

    public String getCm() {
        return cm;
    }

    public String getDid() {
        return did;
    }

    public List<ModuleConfig> getMdls() {
        return mdls;
    }

    public String getPrd() {
        return prd;
    }

    public String getRom() {
        return rom;
    }

    public String getSvs() {
        return svs;
    }

    public String getType() {
        return type;
    }

    public String getVs() {
        return vs;
    }

    public void setAdro(String adro) {
        this.adro = adro;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMdls(List<ModuleConfig> mdls) {
        this.mdls = mdls;
    }

    public void setPrd(String prd) {
        this.prd = prd;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public void setSvs(String svs) {
        this.svs = svs;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    /**
     * One module entry with setters only. beginTime and endTime are plain longs that read 0 when
     * unset, and nothing here checks that beginTime is not after endTime.
     */
    public static class ModuleConfig implements Serializable {
        /**
         * 模块的moduleId
         */
        private String moduleId;

        /**
         * 模块生效起始时间戳
         */
        private long beginTime;

        /**
         * 模块生效结束时间戳
         */
        private long endTime;

        /**
         * 模块名
         */
        private String name;

        public void setBeginTime(long beginTime) {
            this.beginTime = beginTime;
        }

        public void setModuleId(String moduleId) {
            this.moduleId = moduleId;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
