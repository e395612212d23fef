/*
 * Gson-mapped, Serializable model of a business config document: a top-level "config_list" array
 * whose entries each carry a "key" and a "childArray" of app entries with "appid", "key",
 * "packageName" and "uri". Gson fills the private fields by their @SerializedName names, so the
 * annotations, not the Java field names, define the JSON format: renaming a field is harmless, but
 * changing an annotation value stops that field from parsing. Getters and setters pass references
 * straight through with no copying or checks, and each toString prints its nested list for
 * logging.
 */
package com.vivo.handoff.dock.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HandOffBizConfig implements Serializable {

    /**
     * Left null when the JSON has no "config_list" key, so callers must null-check before
     * iterating.
     */
    @SerializedName("config_list")
    private List<ConfigList> mConfigList;

    public List<ConfigList> getConfigList() {
        return mConfigList;
    }

    public void setConfigList(List<ConfigList> configList) {
        mConfigList = configList;
    }

    @Override
    public String toString() {
        return "HandOffBizConfig{" +
                "mConfigList=" + mConfigList +
                '}';
    }

    /**
     * One keyed group of the config; its "key" and each child's "key" are separate fields that
     * read the same JSON name at different nesting levels.
     */
    public static class ConfigList implements Serializable {

        @SerializedName("key")
        private String mKey;
        /**
         * JSON name is camel-case "childArray", unlike the snake-case "config_list" above, and
         * must match exactly for Gson to fill it.
         */
        @SerializedName("childArray")
        private List<ChildArray> mChildArray;

        public String getKey() {
            return mKey;
        }

        public void setKey(String key) {
            mKey = key;
        }

        public List<ChildArray> getChildArray() {
            return mChildArray;
        }

        public void setChildArray(List<ChildArray> childArray) {
            mChildArray = childArray;
        }

        @Override
        public String toString() {
            return "ConfigList{" +
                    "mKey='" + mKey + '\'' +
                    ", mChildArray=" + mChildArray +
                    '}';
        }

        /**
         * A single app entry inside a group; any of its four strings is null when its key is
         * absent from the JSON.
         */
        public static class ChildArray implements Serializable {

            @SerializedName("appid")
            private String mAppid;
            @SerializedName("key")
            private String mKey;
            @SerializedName("packageName")
            private String mPackageName;
            @SerializedName("uri")
            private String mUri;

            public String getAppid() {
                return mAppid;
            }

            public void setAppid(String appid) {
                mAppid = appid;
            }

            public String getKey() {
                return mKey;
            }

            public void setKey(String key) {
                mKey = key;
            }

            public String getPackageName() {
                return mPackageName;
            }

            public void setPackageName(String packageName) {
                mPackageName = packageName;
            }

            public String getUri() {
                return mUri;
            }

            public void setUri(String uri) {
                mUri = uri;
            }

            @Override
            public String toString() {
                return "ChildArray{" +
                        "mAppid='" + mAppid + '\'' +
                        ", mKey='" + mKey + '\'' +
                        ", mPackageName='" + mPackageName + '\'' +
                        ", mUri='" + mUri + '\'' +
                        '}';
            }
        }
    }
}
