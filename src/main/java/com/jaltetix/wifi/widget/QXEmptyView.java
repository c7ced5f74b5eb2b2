/*
 * Placeholder for a list that has nothing to show. It inflates view_empty_view into itself and
 * lets callers change the message text. The image view is looked up, but nothing in this class
 * changes it. The three EMPTY_ constants are declared for callers, and no method here reads them.
 */
package com.jaltetix.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetix.wifi.R;

/**
 * @Description: 数据列表空视图
 */
public class QXEmptyView extends LinearLayout {
    public static final int EMPTY_LOADING = 1;
    public static final int EMPTY_NO_NETWORK = 2;
    public static final int EMPTY_NO_DATA = 3;

    private ImageView mImgEmptyView;
    private TextView mTvEmptyViewContent;

    /**
     * The shorter constructors chain to the three-argument one, so inflation happens exactly once
     * on every path.
     */
    public QXEmptyView(Context context) {
        this(context, null);
    }

    public QXEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QXEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addViewInthis();
    }



    private void addViewInthis() {
        // Inflating with this view as root attaches the layout's contents here, so the returned
        // view is this one and the lookups search its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_view, this);
        mImgEmptyView = view.findViewById(R.id.imgEmptyView);
        mTvEmptyViewContent = view.findViewById(R.id.tvEmptyViewContent);
    }

    public void setContent(String content) {
        mTvEmptyViewContent.setText(content);
    }

    public void setContent(int resId) {
        // resId must name an existing string resource; the resources lookup throws for an unknown
        // id.
        mTvEmptyViewContent.setText(getResources().getString(resId));
    }


}
