/*
 * WebView that enables JavaScript and DOM storage, extends the user agent, sets up cookies and
 * exposes a JsBridge object to page script. Navigation, page start and finish, errors, progress,
 * title and download callbacks are relayed to one QXWebViewListener set by the host. Each relay
 * checks for null, so events arriving before setWebViewListener or after destory are dropped.
 * Bridge calls from page script arrive off the UI thread and are posted to the main thread. The
 * host activity must pass file chooser results back through onActivityResult.
 */
package com.jaltetix.wifi.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jaltetix.wifi.model.net.QXNetConstants;
import com.jaltetix.wifi.model.net.QXWebCookieManager;
import com.jaltetix.wifi.utils.QXLogUtils;

/**
 * @Description: 带 JsBridge 的 WebView。加载进度、标题、下载、页面事件与 JS 对标题栏和页面的请求
 * 都通过 QXWebViewListener 交给宿主页面。
 */
public class QXWebView extends WebView {
    private static final String TAG = "QXWebView";
    /**
     * 页面 JS 通过 window.qxweb 调用 JsBridge
     */
    public static final String JS_BRIDGE_NAME = "qxweb";
    /**
     * The host's onActivityResult must forward this code unchanged, and it has to differ from the
     * host's own request codes.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 2001;

    private QXWebViewListener mListener;
    /**
     * Pending chooser callback, non-null between onShowFileChooser and the result; WebView expects
     * exactly one onReceiveValue per callback.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Handler on the main looper, used to move bridge calls onto the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 页面加载事件
     */
    public interface QXClientListener {
        boolean shouldOverrideUrlLoading(String url);

        void onPageStarted();

        void onPageFinished(String url);

        void onLoadError();
    }

    /**
     * 宿主页面的监听
     */
    public interface QXWebViewListener extends QXClientListener {
        void onProgressChanged(int newProgress);

        void onShowTitleBar();

        void onHideTitleBar();

        void onReceivedTitle(String title);

        void onReceivedDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void closePage();
    }

    public QXWebView(Context context) {
        super(context);
        init();
    }

    public QXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Appends to the default agent instead of replacing it, so the standard WebView part stays
        // intact.
        settings.setUserAgentString(settings.getUserAgentString() + " " + QXNetConstants.getUserAgent());
        // Cookie setup runs during construction, before this view can load any page.
        QXWebCookieManager.getInstance().init();

        // Registered under JS_BRIDGE_NAME before any load, so pages see window.qxweb; destory
        // removes it again.
        addJavascriptInterface(new JsBridge(this), JS_BRIDGE_NAME);
        setWebViewClient(new QXWebViewClient(new QXClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // With no listener this returns false, which lets the WebView load the URL itself.
                return mListener != null && mListener.shouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted() {
                if (mListener != null) {
                    mListener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
            }

            @Override
            public void onLoadError() {
                if (mListener != null) {
                    mListener.onLoadError();
                }
            }
        }));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mListener != null) {
                    mListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mListener != null) {
                    mListener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An Activity is needed to start the chooser; returning false tells WebView that
                // no chooser was shown.
                if (!(getContext() instanceof Activity)) {
                    return false;
                }
                if (mFilePathCallback != null) {
                    // Answers any earlier pending request with null before keeping the new one;
                    // otherwise the WebView would keep waiting on the old callback.
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                ((Activity) getContext()).startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                // True promises the WebView an answer later, through onActivityResult.
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mListener != null) {
                    mListener.onReceivedDownload(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    public void setWebViewListener(QXWebViewListener listener) {
        // Replaces any earlier listener; passing null detaches it.
        mListener = listener;
    }

    /**
     * 页面 JS 在 JsBridge 的线程调用以下方法，监听在主线程收到
     */
    public void showTitleBar() {
        // The listener is read when the Runnable runs, so a destory in between drops the event.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onShowTitleBar();
                }
            }
        });
    }

    public void hideTitleBar() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onHideTitleBar();
                }
            }
        });
    }

    public void closePage() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.closePage();
                }
            }
        });
    }

    /**
     * 把文件选择的结果交给页面
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, and results that arrive when no callback is pending.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && mFilePathCallback != null) {
            boolean chosen = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            // A cancel, a null intent or a missing URI answers null, which WebView treats as no
            // file chosen; otherwise it answers an array holding that one URI.
            mFilePathCallback.onReceiveValue(chosen ? new Uri[]{data.getData()} : null);
            // Cleared so the callback is never answered twice and the next chooser starts fresh.
            mFilePathCallback = null;
        }
    }

    /**
     * Drops the listener so late callbacks go nowhere, then removes the bridge, stops loading,
     * detaches from the parent and finally calls WebView.destroy, which should run only once the
     * view is detached.
     */
    public void destory() {
        QXLogUtils.i(TAG, "destory()");
        mListener = null;
        removeJavascriptInterface(JS_BRIDGE_NAME);
        stopLoading();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }
}
