/*
 * Read-only message record with a title, body text and link, exposed through getters only, and a
 * toString that prints all three fields.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 消息（通知）：标题、内容与点击后打开的链接
 */
public class MsgEntity implements Serializable {
    private String title;
    private String content;
    /**
     * Link opened when the message is tapped; it stays null unless something outside this class
     * fills it.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "MsgEntity{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
