/*
 * Holds one recommendation row: an integer id and the text to show. VRecommendView displays the
 * text and passes the whole item back when its row is tapped.
 */
package com.torviria.widget.recommend;

/**
 * 推荐项实体类
 */
public class RecommendItem {
    /**
     * 推荐项id
     */
    private int recommendId;
    /**
     * 推荐项文本
     */
    private String recommendText;

    public int getRecommendId() {
        return recommendId;
    }

    public String getRecommendText() {
        return recommendText;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public void setRecommendText(String text) {
        recommendText = text;
    }
}
