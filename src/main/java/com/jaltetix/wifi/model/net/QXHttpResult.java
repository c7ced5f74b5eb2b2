/*
 * Response envelope with a status code, a message and typed data, readable only through getters
 * since there are no setters.
 */
package com.jaltetix.wifi.model.net;

/**
 * 接口返回的统一结构：状态码、消息与数据
 */
public class QXHttpResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
