/*
 * Read-only article record holding a title, icon, link and publish time, with a toString for
 * logging. The class has no setters or constructor parameters, so code outside it cannot assign
 * the fields directly.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 文章：标题、图标、链接与发布时间（毫秒）
 */
public class ArticleEntity implements Serializable {
    private String title;
    private String icon;
    private String url;
    /**
     * Milliseconds per the class comment, the form QXDateUtils.formatMillisecondToTime takes.
     */
    private long publishTime;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public long getPublishTime() {
        return publishTime;
    }

    @Override
    public String toString() {
        return "ArticleEntity{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", publishTime=" + publishTime +
                '}';
    }
}
