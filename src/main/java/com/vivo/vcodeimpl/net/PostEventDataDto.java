/*
 * Holds one upload body for a module: flat string fields filled once per request, plus a list of
 * per-event entries. EventUploadTask fills the flat fields by passing the object to
 * CommonParams.setCommonParams. It then builds an EventEntry for each cached event that parses,
 * attaches the list with setEvents, and turns the whole object into the JSON text of the post body
 * through JsonUtils.toJson. Every field starts as null, or 0 for EventEntry.duration, until its
 * setter runs, and nothing here checks the values.
 */
package com.vivo.vcodeimpl.net;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 数据上报体
 */
@Keep
public class PostEventDataDto implements Serializable {
    private String cm;

    private String et;

    /**
     * 自定义字段
     */
    private String custom;

    private String prd;

    /**
     * Guid
     */
    private String guid;

    /**
     * 设备的AAID
     */
    private String aaid;

    /**
     * 包名
     */
    private String mpkg;

    /**
     * vcode客户端sdk版本号
     */
    private String implVer;

    /**
     * 预留字段
     */
    private String e;

    /**
     * 模块版本名称
     */
    private String mvn;

    /**
     * 模块版本号
     */
    private String mvc;

    private String mid;

    /**
     * gms框架下gaid
     */
    private String gaid;

    /**
     * google是否开启了限制广告追踪
     */
    private String gaid_limited;

    /**
     * 设备品牌型号
     */
    private String model;

    /**
     * 设备生产厂商
     */
    private String p;

    /**
     * 系统名称
     */
    private String osn;

    /**
     * 系统版本号
     */
    private String osv;

    /**
     * rom版本
     */
    private String rom;

    /**
     * 设备的OAID
     */
    private String oaid;

    /**
     * 设备的VAID
     */
    private String vaid;

    private String adro;

    private String tier;

    private String tr;

    private String sdk;

    private String s1Type;

    private String s1Time;

    private String s2Type;

    private String s2Time;

    private String nr;

    private String svs;

    private String ps;

    private String did;
    /**
     * 单模块日志里面包含多条事件信息，单条事件可使用该类对象数据承接
     */
    private List<EventEntry> events;

    /**
     * Each getter returns the stored value as is, so any of them returns null when its setter was
     * never called.
     */
    public String getAaid() {
        return aaid;
    }

    public String getAdro() {
        return adro;
    }

    public String getCm() {
        return cm;
    }

    public String getCustom() {
        return custom;
    }

    public String getDid() {
        return did;
    }

    public String getE() {
        return e;
    }

    public String getEt() {
        return et;
    }

    /**
     * Returns the same list object that was passed to setEvents, not a copy, so a change made
     * through either reference is seen through the other.
     */
    public List<EventEntry> getEvents() {
        return events;
    }

    public String getGaid() {
        return gaid;
    }

    public String getGuid() {
        return guid;
    }

    public String getImplVer() {
        return implVer;
    }

    public String getMid() {
        return mid;
    }

    public String getModel() {
        return model;
    }

    public String getMpkg() {
        return mpkg;
    }

    public String getMvc() {
        return mvc;
    }

    public String getMvn() {
        return mvn;
    }

    public String getNr() {
        return nr;
    }

    public String getOaid() {
        return oaid;
    }

    public String getOsn() {
        return osn;
    }

    public String getOsv() {
        return osv;
    }

    public String getP() {
        return p;
    }

    public String getPrd() {
        return prd;
    }

    public String getPs() {
        return ps;
    }

    public String getRom() {
        return rom;
    }

    public String getS1Time() {
        return s1Time;
    }

    public String getS1Type() {
        return s1Type;
    }

    public String getS2Time() {
        return s2Time;
    }

    public String getS2Type() {
        return s2Type;
    }

    public String getSdk() {
        return sdk;
    }

    public String getSvs() {
        return svs;
    }

    public String getTier() {
        return tier;
    }

    public String getTr() {
        return tr;
    }

    public String getVaid() {
        return vaid;
    }

    /**
     * Has the is-prefix of a boolean accessor but returns the raw String, so callers get whatever
     * text was set, or null.
     */
    public String isGaid_limited() {
        return gaid_limited;
    }

    /**
     * Each setter stores its argument unchanged, with no null or format check; setting a field
     * twice keeps only the last value.
     */
    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setAdro(String adro) {
        this.adro = adro;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setEt(String et) {
        this.et = et;
    }

    /**
     * Keeps the caller's list itself. EventUploadTask passes a fresh ArrayList holding only the
     * events whose JSON parsed, so the list can be empty when none did.
     */
    public void setEvents(List<EventEntry> events) {
        this.events = events;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setGaid_limited(String gaid_limited) {
        this.gaid_limited = gaid_limited;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImplVer(String implVer) {
        this.implVer = implVer;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMpkg(String mpkg) {
        this.mpkg = mpkg;
    }

    public void setMvc(String mvc) {
        this.mvc = mvc;
    }

    public void setMvn(String mvn) {
        this.mvn = mvn;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOsn(String osn) {
        this.osn = osn;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setPrd(String prd) {
        this.prd = prd;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public void setS1Time(String s1Time) {
        this.s1Time = s1Time;
    }

    public void setS1Type(String s1Type) {
        this.s1Type = s1Type;
    }

    public void setS2Time(String s2Time) {
        this.s2Time = s2Time;
    }

    public void setS2Type(String s2Type) {
        this.s2Type = s2Type;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setSvs(String svs) {
        this.svs = svs;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }

    /**
     * Carries one cached event inside the events list and has setters only. EventUploadTask fills
     * number, requestId and timeMs from the CacheEntry, and eventId, duration and startTime from
     * the parsed SingleEvent. It fills planCode, params and eventStatus through helper lookups
     * keyed by the event id. The three spare fields are never set there and stay null.
     */
    public static class EventEntry implements Serializable {
        /**
         * 当前事件保存在本地的序号
         */
        private String number;

        /**
         * 事件标识
         */
        private String eventId;

        /**
         * 事件请求标识
         */
        private String requestId;

        /**
         * 事件持续时间
         */
        private long duration;

        /**
         * 事件时间戳
         */
        private String timeMs;

        /**
         * 上报类型code码
         */
        private String planCode;

        /**
         * 事件参数（json）
         */
        private String params;

        /**
         * 预留字段1
         */
        private String spare1;

        /**
         * 预留字段2
         */
        private String spare2;

        /**
         * 预留字段3
         */
        private String spare3;

        /**
         * 事件请求时间
         */
        private String startTime;

        /**
         * 当前事件的状态
         */
        private String eventStatus;

        /**
         * duration is the only numeric field in the entry, so it reads 0 when never set, while
         * every other field reads null.
         */
        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        /**
         * EventUploadTask fills this through ConfigUtils.getEventStatus by module and event id
         * when the body is built, not when the event was cached.
         */
        public void setEventStatus(String eventStatus) {
            this.eventStatus = eventStatus;
        }

        /**
         * Receives the checked parameter map already rendered to one JSON string by
         * MapUtils.mapToJsonString, so the entry holds text rather than a map.
         */
        public void setParams(String params) {
            this.params = params;
        }

        public void setSpare2(String spare2) {
            this.spare2 = spare2;
        }

        public void setSpare3(String spare3) {
            this.spare3 = spare3;
        }

        /**
         * Receives the event's start time converted by String.valueOf, so the value is stored as
         * text.
         */
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * Set from CommonParams.getPlanCode by event id, not from the cache entry.
         */
        public void setPlanCode(String planCode) {
            this.planCode = planCode;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setTimeMs(String timeMs) {
            this.timeMs = timeMs;
        }

        public void setSpare1(String spare1) {
            this.spare1 = spare1;
        }
    }
}
