/*
 * Links a child screen to its parent screen by class name and title, for search navigation.
 */
package com.vivo.handoff.setting.search.search;

public class SearchIndexableSite {
    /**
     * 子界面的name
     */
    public String childClass;
    /**
     * 子界面的title
     */
    public String childTitle;
    /**
     * 父界面的name
     */
    public String parentClass;
    /**
     * 父界面的title
     */
    public String parentTitle;
}
