package com.jaltetix.wifi.model.net;

/**
 * @description: 网络请求回调
 */
public interface HttpCallback<T> {

    /**
     * 开始
     */
    void onStar();

    /**
     * 结束
     */
    void onCompleted();

    /**
     * 结果
     */
    void onSuccess(T result);

    /**
     * 错误
     */
    void onError(String message);
}
