/*
 * Shows a web page or a block of HTML payment data inside QXWebView, chosen from Intent extras
 * read once in onCreate. If neither extra is set, the page finishes. The WebView listener drives
 * the title bar: load start and finish refresh the share and close buttons, and the page title
 * fills an empty bar title. A Handler message acts as a 5-second fallback so a load that stalls
 * below 100% still counts as complete. Back presses walk the WebView history. In payment mode they
 * ask for confirmation before closing instead. onDestroy tears down the WebView and clears the
 * field, so late callbacks must check for null.
 */
package com.jaltetix.wifi.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;
import com.jaltetix.wifi.webview.QXWebView;
import com.jaltetix.wifi.webview.QXWebViewTitlebar;

public class QXWebViewActivity extends BaseActivity {

    private static final String TAG = "QXWebViewActivity";

    /**
     * Name of the query parameter that refreshShareStatus reads from the current URL to turn the
     * share button on or off.
     */
    public static final String JSBRIDGE_SHARE_KEY = "";

    /**
     * webview的标题
     */
    public static final String EXTRA_WEBVIEW_TITLE = "EXTRA_WEBVIEW_TITLE";
    /**
     * 是否显示标题栏 boolean
     */
    public static final String EXTRA_WEBVIEW_TITLEVIEW_VISIABLE = "EXTRA_WEBVIEW_TITLEVIEW_VISIABLE";
    /**
     * 要加载的网页地址
     */
    public static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    /**
     * The key string differs from the constant's name, so callers must use this constant. Its
     * value is raw HTML, loaded with loadDataWithBaseURL, and it switches the page into payment
     * mode.
     */
    public static final String EXTRA_WEBVIEW_PAYDATA = "EXTRA_WEBVIEW_DATA";

    private Intent intent;
    /**
     * Title from the caller; while it is non-empty, refreshTitle never replaces it with the page's
     * own title.
     */
    private String paramsTitle;
    /**
     * First set from the URL extra or the payment extra, then set again by the branch in initData
     * that actually loads.
     */
    private String destUrl;

    /**
     * 加载完毕最长等待时间
     */
    private static final int MAX_LOADING_TIMEOUT = 5000;
    /**
     * 加载超时
     */
    private static final int MSG_LOADNFINISH_TIMEOUT = 1;
    /**
     * 加载网页完成
     */
    private static final int MSG_LOADNFINISH = 2;

    /**
     * 标题栏是否可见
     */
    private boolean titleViewVisiable = true;

    private QXWebViewTitlebar mTitlebar;

    private QXWebView webView;

    /**
     * Acts only on MSG_LOADNFINISH_TIMEOUT. The webView check matters because a delayed timeout
     * can arrive after onDestroy has set webView to null.
     */
    private Handler mWebViewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOADNFINISH_TIMEOUT && webView != null) {
                refreshComplete();
            }
        }
    };
    /**
     * Set only when payment data is loaded. It turns off in-page back navigation and sends every
     * back action to the exit confirmation dialog.
     */
    private boolean isPaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes sure a Bundle exists so is_single_page=false can be put in before it reaches
        // BaseActivity.onCreate.
        if (null == savedInstanceState) {
            savedInstanceState = new Bundle();
        }
        QXLogUtils.e(TAG, "onCreate");
        savedInstanceState.putBoolean("is_single_page", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_default);
        // initView must run first, because initData uses mTitlebar and webView right away.
        initView();
        initData();
    }

    public void initView() {
        webView = findViewById(R.id.webView);
        mTitlebar = findViewById(R.id.titlebarWebView);
        // Cleared so the bar stays blank until the Intent title or the page title fills it.
        mTitlebar.setTitlebarTitle("");
        mTitlebar.setTitleBarListener(new QXWebViewTitlebar.QXTitleBarListener() {
            @Override
            public void onLeftViewClick(Object sender) {
                goBack();
            }

            @Override
            public void onCloseClick(Object sender) {
                closePage();
            }

            @Override
            public void onRightViewClick(Object sender) {
                webView.reload();
            }

            @Override
            public void onShareClick(Object sender) {
            }
        });
        webView.setWebViewListener(new QXWebView.QXWebViewListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                QXLogUtils.i(TAG, "onProgressChanged() newProgress = " + newProgress);
                // Progress is ignored while the WebView has no URL, so no timeout is started
                // before any page is known.
                String url = webView.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // At 100% any pending timeout is cancelled and the load completes now. Below 100%
                // the timeout is restarted, so it fires 5000 ms after the last update. Example:
                // progress 30 at 0 s and 70 at 2 s with nothing more means completion is forced at
                // 7 s.
                if (newProgress == 100) {
                    if (mWebViewHandler.hasMessages(MSG_LOADNFINISH_TIMEOUT)) {
                        mWebViewHandler.removeMessages(MSG_LOADNFINISH_TIMEOUT);
                    }
                    refreshComplete();
                } else {
                    if (mWebViewHandler.hasMessages(MSG_LOADNFINISH_TIMEOUT)) {
                        mWebViewHandler.removeMessages(MSG_LOADNFINISH_TIMEOUT);
                    }
                    // 设定一个等待时间，若该时间过后仍没有加载完成，则按加载完成处理
                    Message message = new Message();
                    message.what = MSG_LOADNFINISH_TIMEOUT;
                    mWebViewHandler.sendMessageDelayed(message, MAX_LOADING_TIMEOUT);
                }
            }

            @Override
            public void onPageFinished(String url) {
                QXLogUtils.i(TAG, "onPageFinished() url = " + url);
                // refreshComplete may run more than once per load (from 100%, page finished or the
                // timeout); each run simply reads the current URL and history again.
                refreshComplete();
            }

            @Override
            public void onPageStarted() {
                QXLogUtils.i(TAG, "onPageStarted() ");
                // A new load starts with sharing off; refreshShareStatus turns it on again later
                // if the URL allows.
                refreshStart();
            }

            @Override
            public void onLoadError() {
                QXWebViewActivity.this.refreshComplete();
            }

            @Override
            public void onShowTitleBar() {
                mTitlebar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideTitleBar() {
                mTitlebar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(String title) {
                refreshTitle(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                QXLogUtils.i(TAG, "shouldOverrideUrlLoading() url = " + url);
                // Returning false lets the WebView load every URL itself; the callback only logs.
                return false;
            }

            @Override
            public void onReceivedDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                QXLogUtils.i(TAG, "onReceivedDownload() url = " + url + ",userAgent = " + userAgent
                        + ",contentDisposition = " + contentDisposition + ",mimetype = " + mimetype
                        + ",contentLength = " + contentLength);
                // Downloads go to another app through ACTION_VIEW. If no app can open the link,
                // the exception is only logged and the page stays open.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        QXLogUtils.w(TAG, e.getLocalizedMessage() + "；暂不支持该格式链接，url = " + url);
                    }
                }
            }

            @Override
            public void closePage() {
                // A close request from web content finishes the page directly, with no payment
                // confirmation.
                QXWebViewActivity.this.finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        QXLogUtils.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    public void initData() {
        intent = getIntent();
        if (intent != null) {
            paramsTitle = intent.getStringExtra(EXTRA_WEBVIEW_TITLE);
            if (!TextUtils.isEmpty(paramsTitle)) {
                mTitlebar.setTitlebarTitle(paramsTitle);
            }
            // With no extra, the title bar is visible.
            titleViewVisiable = intent.getBooleanExtra(EXTRA_WEBVIEW_TITLEVIEW_VISIABLE, true);
            destUrl = intent.getStringExtra(EXTRA_WEBVIEW_URL);
            if (TextUtils.isEmpty(destUrl)) {
                // 尝试获取支付页面的数据
                destUrl = intent.getStringExtra(EXTRA_WEBVIEW_PAYDATA);
            }
        }
        if (titleViewVisiable) {
            mTitlebar.setVisibility(View.VISIBLE);
        } else {
            mTitlebar.setVisibility(View.GONE);
        }

        /** 加载页面类型一：网页 */
        if (intent != null && intent.hasExtra(EXTRA_WEBVIEW_URL)
                && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_WEBVIEW_URL))) {
            destUrl = intent.getStringExtra(EXTRA_WEBVIEW_URL);
            loadUrl(destUrl);
            /** 加载页面类型二：支付页面 */
        } else if (intent != null && intent.hasExtra(EXTRA_WEBVIEW_PAYDATA)
                && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_WEBVIEW_PAYDATA))) {
            destUrl = intent.getStringExtra(EXTRA_WEBVIEW_PAYDATA);
            isPaying = true;
            loadData(destUrl);
        } else {
            // With both extras missing or empty, the page finishes and a toast is shown; this
            // activity is still a valid Context for that toast.
            finish();
            QXToastUtil.showToast(this, "url为空");
        }
    }

    // 加载页面类型 支付页面
    private void loadData(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Loaded with a null base URL and no history URL, as HTML text in UTF-8.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    // 加载页面类型 网页
    private void loadUrl(String url) {
        // Only http:, https: and file: URLs, checked without regard to case, load in the WebView.
        // Any other scheme, such as tel:, is handed to other apps. If no app can take it, this
        // page finishes.
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http:")
                && !url.toLowerCase().startsWith("https:")
                && !url.toLowerCase().startsWith("file:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                QXLogUtils.w(TAG, "loadUrl:url = " + url + ",不支持该url");
                finish();
            }
        } else {
            webView.loadUrl(url);
        }
    }

    /** 当用户按下系统回退键时会调用此方法 。如果支付页面退出会提示,否则直接返回上一个网页;若没有可返回的网页则关闭此页面 */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /** 后退（从当前打开的页面 返回之前浏览过的记录中） */
    private void goBack() {
        // Back steps through the WebView history only outside payment mode. With no history it
        // closes the page, while in payment mode it always asks first.
        if (webView != null && webView.canGoBack() && !isPaying) {
            webView.goBack();
        } else {
            if (!isPaying) {
                closePage();
            } else {
                showPayClosedDialog();
            }
        }
    }

    private void closePage() {
        finish();
    }

    private void showPayClosedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("确定退出支付?未完成退出,支付将会被取消!");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so only the two buttons can close the dialog. Only the positive button
        // finishes the page.
        builder.setCancelable(false);
        builder.show();
    }

    private void refreshStart() {
        refreshButtonStatus();
        mTitlebar.setShareEnable(false);
    }

    /**
     * Called on page finished, on load error, at 100% progress and from the timeout, so it must be
     * safe to run several times.
     */
    private void refreshComplete() {
        refreshButtonStatus();
        mWebViewHandler.sendEmptyMessage(MSG_LOADNFINISH);
    }

    private void refreshTitle(String newTitle) {
        if (TextUtils.isEmpty(paramsTitle)) {
            if (!TextUtils.isEmpty(newTitle) && !newTitle.toLowerCase().startsWith("http://")
                    && !newTitle.toLowerCase().startsWith("https://")) {
                mTitlebar.setTitlebarTitle(newTitle);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the WebView before the base class handles them.
        webView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshButtonStatus() {
        refreshShareStatus();
        refreshCloseStatus();
    }

    /**
     * Sharing is off when the URL is null, when the parameter is missing, or when it is "0". It is
     * on only when the value is "1". Any other value, such as "2", leaves the current state
     * unchanged.
     */
    private void refreshShareStatus() {
        String url = null;
        if (webView != null) {
            url = webView.getUrl();
        }
        if (null == url) {
            mTitlebar.setShareEnable(false);
            return;
        }
        // Uri.getQueryParameter throws on opaque URIs such as mailto: ones; that exception is
        // caught and only logged.
        try {
            Uri uri = Uri.parse(url);
            String params = uri.getQueryParameter(JSBRIDGE_SHARE_KEY);
            if (null == params) {
                mTitlebar.setShareEnable(false);
            } else if ("0".equals(params)) {
                mTitlebar.setShareEnable(false);
            } else if ("1".equals(params)) {
                mTitlebar.setShareEnable(true);
            }
        } catch (Exception e) {
            QXLogUtils.w(TAG, "refreshShareStatus()," + e.toString());
        }
    }

    /**
     * Close is offered only when there is history to go back through; on the first page, back
     * already closes.
     */
    private void refreshCloseStatus() {
        try {
            if (webView.canGoBack()) {
                mTitlebar.setCloseEnable(true);
            } else {
                mTitlebar.setCloseEnable(false);
            }
        } catch (Exception e) {
            QXLogUtils.w(TAG, "refreshCloseStatus()," + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super.onDestroy. Clearing the field makes a late timeout
        // message do nothing.
        webView.destory();
        webView = null;
        super.onDestroy();
    }

}
