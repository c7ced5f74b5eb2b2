/*
 * Base for one network request. A subclass supplies the Retrofit Observable and the Subscriber,
 * and send passes the request to the shared QXHttpClient.
 */
package com.jaltetix.wifi.model.net;

import com.jaltetix.wifi.model.QXApiManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * @description: 网络请求
 */
public abstract class NetRequestManager<T> implements Func1<QXHttpResult<T>, QXHttpResult<T>> {

    /* 开始请求 */
    public void send() {
        QXHttpClient.getInstance().doHttp(this);
    }

    /**
     * 配置ApiManager Service
     *
     * @param apiManager
     * @return
     */
    public abstract Observable getObservable(QXApiManager apiManager);

    /**
     * 配置Subscriber
     *
     * @return
     */
    public abstract Subscriber getSubscriber();

    /**
     * This map step returns each result unchanged; a subclass can override it to change the result
     * before the Subscriber sees it.
     */
    @Override
    public QXHttpResult<T> call(QXHttpResult<T> result) {
        return result;
    }

}
