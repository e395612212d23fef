/*
 * Stored record for a file event. It adds a file id, a retry count, a url and string parameters to
 * the base entity, all serialized by Gson under the given names, and reports its type as "file".
 */
package com.vivo.vcodeimpl.filedb;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodeimpl.dbbase.DbEntity;

import java.util.Map;

public class FileDbEntity extends DbEntity {
    @SerializedName("fileId")
    private String fileId;
    /**
     * Serialized under "retry", not the field name, so any JSON read or written for this entity
     * must use that key.
     */
    @SerializedName("retry")
    private int retryTimes;
    @SerializedName("url")
    private String url;
    @SerializedName("params")
    private Map<String, String> params;

    @Override
    public String getType() {
        return "file";
    }

    public FileDbEntity() {
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setFileId(String adr) {
        this.fileId = adr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return this.fileId;
    }

    public int getRetryTimes() {
        return this.retryTimes;
    }

    public String getUrl() {
        return this.url;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public String toString() {
        // The text labels eventTime as startTime and leaves out delayTime. params is printed
        // through the map's own toString.
        return StringUtils.concatNonNull(new Object[]{"FileDbEntity{", "id=", this.id, ", moduleId='", this.moduleId, ", eventId='", this.eventId, ", startTime='", this.eventTime, ", fileId=", this.fileId, ", retryTimes=", this.retryTimes, ", url=", this.url, ", mParams =", this.params, Character.valueOf('}')});
    }
}
