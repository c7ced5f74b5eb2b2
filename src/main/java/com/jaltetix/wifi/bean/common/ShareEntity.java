/*
 * Serializable share payload with a type, title, description, link and image, built through
 * setters. The type can be written but has no getter, so only toString and serialization expose
 * it.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareEntity implements Serializable {
    /**
     * Write-only from outside; it is read back only through toString.
     */
    private String type;
    private String title;
    private String desc;
    private String url;
    /**
     * Image reference kept exactly as the caller gives it; no format is checked here.
     */
    private String img;

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "ShareEntity{" +
                "type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
