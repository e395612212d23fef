/*
 * Holds one message entry: an int code plus a level, summary, description, name, title and enabled
 * flag, each stored and returned by plain getters and setters with no validation. The KIND_
 * constants give three levels the values 0, 1 and 2, yet setLevel accepts any Integer.
 */
package com.vivo.obvezo.discovery.message;

/**
 * 错误码相关对象
 * Error code related object
 */
public class MessageInfo {
    /**
     * 第一层
     * First level
     */
    public static final int KIND_FIRST = 0;
    /**
     * 第二层
     * Second level
     */
    public static final int KIND_SECOND = 1;
    /**
     * 第三层
     * Third level
     */
    public static final int KIND_THIRD = 2;

    private int code;
    /**
     * Boxed, so getLevel() returns null until setLevel is called, whereas code defaults to 0 and
     * enabled to false; unboxing that null into an int would throw NullPointerException.
     */
    private Integer level;
    private String summary;
    private String description;
    private String name;
    private boolean enabled;
    private String title;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getLevel() {
        return level;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
