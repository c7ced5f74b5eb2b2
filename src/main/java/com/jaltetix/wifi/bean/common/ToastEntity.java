/*
 * Holds only a toast's text, readable through a getter and printed by toString; the field has no
 * setter.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * Toast 内容
 */
public class ToastEntity implements Serializable {
    private String text;

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "ToastEntity{" +
                "text='" + text + '\'' +
                '}';
    }
}
