/*
 * Bridges a WebView's navigation callbacks to a QXWebView.QXClientListener and logs each callback
 * through QXLogUtils. URL-override decisions, page start, page finish and load errors are
 * forwarded to the listener. Every other callback only logs and keeps WebViewClient's default
 * handling. The listener is fixed at construction and may be null. With no listener, URL
 * overriding falls back to the base class and error callbacks only log. SSL errors always cancel
 * the load, with or without a listener.
 */
package com.jaltetix.wifi.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltetix.wifi.utils.QXLogUtils;

/**
 * @Description: WebViewClient
 */
public class QXWebViewClient extends WebViewClient {

    private static final String TAG = "QXWebViewClient";
    /**
     * Set once by the constructor and possibly null, which is why every use below checks it first.
     */
    private QXWebView.QXClientListener mListener;

    public QXWebViewClient(QXWebView.QXClientListener listener) {
        mListener = listener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The ternary keeps a null request from throwing while the log message is built.
        QXLogUtils.i(TAG, "shouldInterceptRequest() request = " + (request != null ? request.getUrl() : "is null "));
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        QXLogUtils.i(TAG, "shouldOverrideUrlLoading() url = " + url);
        // With a listener, its boolean decides the navigation: true means the app has handled the
        // URL and the WebView does not load it, false lets the WebView load it.
        if (mListener != null) {
            return mListener.shouldOverrideUrlLoading(url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        QXLogUtils.d(TAG, "onPageStarted url = " + url + ",favicon = " + favicon);
        // The base handling runs first, then the listener is told a page started; the URL and
        // favicon are logged but not passed on.
        super.onPageStarted(view, url, favicon);
        if (mListener != null) {
            mListener.onPageStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        QXLogUtils.i(TAG, "onPageFinished() url = " + url);
        super.onPageFinished(view, url);
        if (mListener != null) {
            // Only the finished URL reaches the listener, for example to read a title or update
            // buttons once loading ends.
            mListener.onPageFinished(url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        QXLogUtils.i(TAG, "onLoadResource() url = " + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older overload only reports that something failed. The listener is not given the
        // error code, description or failing URL, so they survive only in the log.
        QXLogUtils.i(TAG, "onReceivedError() errorCode = " + errorCode + ", description = " + description + ", failingUrl = " + failingUrl);
        if (mListener != null) {
            mListener.onLoadError();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        QXLogUtils.i(TAG, "onReceivedSslError() error = " + error);
        // The listener hears about an SSL failure through the same onLoadError call used for other
        // load errors, so it cannot tell the two apart.
        if (mListener != null) {
            mListener.onLoadError();
        }
        // Runs whether or not a listener exists and after it has been notified, so a page with a
        // certificate error is never loaded and the listener has no way to let it proceed.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        QXLogUtils.i(TAG, "shouldInterceptRequest() url = " + url);
        // Returning the base result (null) lets the WebView fetch the resource itself; this method
        // never substitutes a response.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        QXLogUtils.i(TAG, "onTooManyRedirects() cancelMsg = " + cancelMsg + ", continueMsg = " + continueMsg);
        // This and the remaining callbacks only add a log line and then keep the base class's
        // behaviour unchanged.
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        QXLogUtils.i(TAG, "onFormResubmission() dontResend = " + dontResend + ", resend = " + resend);
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        QXLogUtils.i(TAG, "doUpdateVisitedHistory() url = " + url + ", isReload = " + isReload);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        QXLogUtils.i(TAG, "onReceivedClientCertRequest() request = " + (request != null ? request.toString() : "is null"));
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        QXLogUtils.i(TAG, "onReceivedHttpAuthRequest() host = " + host + ", realm = " + realm);
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        QXLogUtils.i(TAG, "shouldOverrideKeyEvent() event = " + (event != null ? event.getAction() : "is null"));
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        QXLogUtils.i(TAG, "onScaleChanged() oldScale = " + oldScale + ", newScale = " + newScale);
        super.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        QXLogUtils.i(TAG, "onReceivedLoginRequest() realm = " + realm + ", account = " + account + ", args = " + args);
        super.onReceivedLoginRequest(view, realm, account, args);
    }
}
