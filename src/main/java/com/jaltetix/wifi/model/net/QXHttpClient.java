/*
 * Singleton that is built on first use and holds the one Retrofit QXApiManager service; every
 * NetRequestManager runs through it. init sets up OkHttp with 30-second timeouts, connection retry
 * and three interceptors, then Retrofit with Gson conversion and an RxJava adapter. doHttp
 * subscribes on the IO scheduler and delivers on the Android main thread. There the request's own
 * map runs, and the result then goes to its Subscriber.
 */
package com.jaltetix.wifi.model.net;

import com.jaltetix.wifi.model.QXApiManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QXHttpClient {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * client that is only partly built.
     */
    private static volatile QXHttpClient instance;
    private static final String TAG = "QXHttpClient";
    public static final String CONTENT_TYPE_JSON = "application/json";
    private QXApiManager apiManager = null;
    private static final int TIMEOUT_CONN_SECONDS = 30;
    private static final int TIMEOUT_READ_SECONDS = 30;
    private static final int TIMEOUT_WRITE_SECONDS = 30;

    /**
     * 私有构造
     */
    private QXHttpClient() {
        this.init();
    }

    /**
     * ret 创建 service 从而实现 Http
     */
    private void init() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_CONN_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_READ_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_WRITE_SECONDS, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);

        // Application interceptors run in the order they are added. The request is signed and
        // given its headers first, so the logger prints the final request.
        builder.addInterceptor(new QXNetRequestInterceptor());
        builder.addInterceptor(new QXNetResponseInterceptor());
        QXHttpLoggingInterceptor logging = new QXHttpLoggingInterceptor();
        logging.setLevel(QXHttpLoggingInterceptor.QXLevel.BODY);
        builder.addInterceptor(logging);
        OkHttpClient client = builder.build();

        apiManager = new Retrofit.Builder()
                .client(client)
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(QXApiManager.class);
    }

    /**
     * @description: 请求host
     */
    private String getBaseUrl() {

        return QXApiManager.HOST;

    }

    /**
     * 取得QXHttpClient单例
     *
     * @return
     */
    public static QXHttpClient getInstance() {
        if (instance == null) {
            synchronized (QXHttpClient.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two clients.
                if (instance == null) {
                    instance = new QXHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 处理http请求
     *
     * @param
     */
    public void doHttp(final NetRequestManager requestManager) {
        // map comes after observeOn, so an overriding call runs on the main thread and must not
        // block.
        requestManager.getObservable(apiManager)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(requestManager)
                .subscribe(requestManager.getSubscriber());

    }

}
