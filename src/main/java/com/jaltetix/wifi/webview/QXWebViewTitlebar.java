/*
 * Compound title bar for a web page screen. It inflates view_webview_titlebar into itself and
 * routes clicks from the Toolbar's navigation icon and three image buttons (close, reload, share)
 * to one QXTitleBarListener. When the context is a BaseActivity, the toolbar becomes that
 * activity's support action bar with the up arrow shown. All three buttons start hidden, and
 * callers reveal them through setCloseEnable, setShareEnable and setTitlebarReloadImageView. Click
 * handlers read the listener field when the click happens, so setTitleBarListener can come after
 * construction; clicks before that are ignored.
 */
package com.jaltetix.wifi.webview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;

/**
 * @Description: 组合的自定义标题栏
 */
public class QXWebViewTitlebar extends LinearLayout {
    //打印TAG
    private String TAG = QXWebViewTitlebar.class.getSimpleName();
    //父控件
    private View mParentView;
    //toolbar控件
    private Toolbar mToolbarWebView;
    //webView标题
    private TextView mTvWebViewTitle;
    //关闭按钮
    private ImageView mImgWebViewClose;
    //重新加载按钮
    private ImageView mImgWebViewReload;
    //分享按钮
    private ImageView mImgWebViewShare;
    //titlebar监听
    private QXTitleBarListener mQXTitleBarListener;

    /**
     * Every constructor ends in initView, so the layout is inflated and wired whichever
     * constructor the layout inflater uses.
     */
    public QXWebViewTitlebar(Context context) {
        super(context);
        initView();
    }

    public QXWebViewTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QXWebViewTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * titleBar监听接口
     */
    public interface QXTitleBarListener {
        //左侧按钮点击回调
        void onLeftViewClick(Object view);
        //右侧按钮点击回调
        void onRightViewClick(Object view);
        //关闭按钮点击回调
        void onCloseClick(Object view);
        //分享点击回调
        void onShareClick(Object view);
    }

    /**
     * 设置titleBar监听
     * @param mQXTitleBarListener 监听
     */
    public void setTitleBarListener(QXTitleBarListener mQXTitleBarListener) {
        // Replaces any earlier listener; passing null makes all four buttons do nothing when
        // clicked.
        this.mQXTitleBarListener = mQXTitleBarListener;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //填充
        mParentView = LayoutInflater.from(getContext()).inflate(R.layout.view_webview_titlebar, this);
        //toolbar控件
        mToolbarWebView = mParentView.findViewById(R.id.toolbarWebViewTitle);
        //webview标题
        mTvWebViewTitle = mParentView.findViewById(R.id.tvWebViewTitle);
        //titlebar内容设置
        mToolbarWebView.setTitle("");
        // The check is on the context object itself, so a wrapped context that is not a
        // BaseActivity skips this step and the toolbar is not installed as the action bar.
        if(getContext() instanceof BaseActivity) {
            ((BaseActivity)getContext()).setSupportActionBar(mToolbarWebView);
            ((BaseActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //NavigationIcon（标题栏左侧）监听
        mToolbarWebView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so a listener set after construction still
                // receives clicks and a null one makes the click a no-op.
                if(mQXTitleBarListener != null){
                    mQXTitleBarListener.onLeftViewClick(view);
                }
            }
        });
        //webview左边关闭图片设置
        mImgWebViewClose = mParentView.findViewById(R.id.imgWebViewTitleClose);
        //webview重载图片设置
        mImgWebViewReload = mParentView.findViewById(R.id.imgWebViewMidReload);
        //分享图片设置
        mImgWebViewShare = mParentView.findViewById(R.id.imgWebViewTitleShare);
        //关闭按钮监听
        mImgWebViewClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQXTitleBarListener != null){
                    mQXTitleBarListener.onCloseClick(v);
                }
            }
        });
        //重载按钮监听
        mImgWebViewReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQXTitleBarListener != null){
                    // The reload button reports through onRightViewClick; the interface has no
                    // separate reload callback.
                    mQXTitleBarListener.onRightViewClick(v);
                }
            }
        });
        //分享按钮监听
        mImgWebViewShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQXTitleBarListener != null){
                    mQXTitleBarListener.onShareClick(v);
                }
            }
        });
        //默认都不显示
        mImgWebViewClose.setVisibility(View.GONE);
        mImgWebViewReload.setVisibility(View.GONE);
        mImgWebViewShare.setVisibility(View.GONE);
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitlebarTitle(String title) {
        // Null and empty strings both clear the title rather than leaving the previous text in
        // place.
        if (TextUtils.isEmpty(title)) {
            mTvWebViewTitle.setText("");
        } else {
            mTvWebViewTitle.setText(title);
        }
    }

    /**
     * 设置标题
     * @param resId 标题资源id
     */
    public void setTitlebarTitle(int resId) {
        // Non-positive ids mean no title: 0 clears the text, while a positive id is resolved
        // through the resources and its string shown.
        if(resId > 0 ){
            setTitlebarTitle(getContext().getResources().getString(resId));
        }else{
            setTitlebarTitle("");
        }
    }

    /**
     * 分享按钮设置
     * @param enable true：使能按钮，false:禁用按钮
     */
    public void setShareEnable(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden share button takes no space in the bar.
        if (enable) {
            mImgWebViewShare.setVisibility(View.VISIBLE);
        } else {
            mImgWebViewShare.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭按钮设置
     * @param enable true：使能按钮，false:禁用按钮
     */
    public void setCloseEnable(boolean enable) {
        // As with share, GONE removes the close button from layout entirely.
        if (enable) {
            mImgWebViewClose.setVisibility(View.VISIBLE);
        } else {
            mImgWebViewClose.setVisibility(View.GONE);
        }
    }

    /**
     * 重载按钮设置图片
     * @param resId 资源ID
     */
    public void setTitlebarReloadImageView(int resId){
        //使能控件
        if(mImgWebViewReload.getVisibility() != View.VISIBLE){
            // The button is shown even when resId is not positive; for example 0 reveals the
            // button with whatever image the layout already gives it.
            mImgWebViewReload.setVisibility(View.VISIBLE);
        }
        //设置资源
        if(resId > 0){
            // Only a positive id replaces the image; the drawable is loaded from this view's
            // resources.
            Drawable imgDrawable = getResources().getDrawable(resId);
            mImgWebViewReload.setImageDrawable(imgDrawable);
            mImgWebViewReload.setVisibility(View.VISIBLE);
        }
    }
}
