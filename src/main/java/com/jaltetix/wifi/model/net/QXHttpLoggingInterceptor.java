/*
 * OkHttp interceptor that delegates to OkHttp's HttpLoggingInterceptor and routes each log line to
 * QXLogUtils at info level under one tag. Logging stays off until setLevel raises it.
 */
package com.jaltetix.wifi.model.net;

import com.jaltetix.wifi.utils.QXLogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求日志，按 QXLevel 输出到 QXLogUtils
 */
public class QXHttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "QXHttpLogging";

    /**
     * The names must match HttpLoggingInterceptor.Level constants exactly, because setLevel
     * converts by name; a renamed constant makes valueOf throw IllegalArgumentException.
     */
    public enum QXLevel {
        NONE, BASIC, HEADERS, BODY
    }

    private final HttpLoggingInterceptor mInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            QXLogUtils.i(TAG, message);
        }
    });

    public QXHttpLoggingInterceptor() {
        // Starts at NONE, so requests pass through unlogged.
        setLevel(QXLevel.NONE);
    }

    public void setLevel(QXLevel level) {
        mInterceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The delegate both logs and proceeds with the chain, so the response it returns is the
        // real one.
        return mInterceptor.intercept(chain);
    }
}
