/*
 * Bottom-anchored list dialog that shows the keys of a LinkedHashMap as rows and hands back the
 * mapped value when a row is tapped. setItems and setTitle are meant to be called before the
 * dialog is first shown, because onCreate reads the title and passes mAdapter to the ListView
 * then. A key containing "&" shows as a left-aligned title plus a description; other keys show as
 * one centred line. Tapping a row reports its position and value, then dismisses. Tapping cancel
 * or the background only dismisses. A one-shot pre-draw check caps the list at ten rows' height.
 */
package com.jaltetix.wifi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.utils.QXUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @Description: listView风格的dialog类
 */
public class QXListDialog<T> extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mTvDialogTitle;
    private ListView mItemLayout;
    private TextView mTvCancel;
    private String title;

    private ItemTextAdapter mAdapter;
    /**
     * Insertion order fixes the row order. Adding a key again replaces its value here, while the
     * adapter gains a second row with the same label, and both rows then return the newer value.
     */
    private LinkedHashMap<String, T> mData = new LinkedHashMap<String, T>();
    private OnItemClickListener<T> mOnItemClickListener;
    /**
     * The 48dp row height converted with QXUtils.dip2px at construction; if it yields 144 px, the
     * list is capped at 1440 px.
     */
    private final int ITEM_HEIGHT = QXUtils.dip2px(getContext(), 48);

    /**
     * Separates a row's title from its description inside a key.
     */
    public static final String KEY_SPLITE = "&";

    public QXListDialog(Context context, int theme) {
        super(context, theme);
    }

    public QXListDialog(Context context) {
        this(context, R.style.list_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list_dialog);


        mTvDialogTitle = findViewById(R.id.tvViewListDialogTitle);
        // The title view is touched only when a title is present; otherwise it keeps the
        // visibility set in the layout.
        if(!TextUtils.isEmpty(title)) {
            mTvDialogTitle.setVisibility(View.VISIBLE);
            mTvDialogTitle.setText(title);
        }

        LinearLayout dialogBg = findViewById(R.id.dialogBg);
        mItemLayout = findViewById(R.id.lvListDialogItems);

        //列表高度最多为10个条目
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the height check runs once, on the first
                // pre-draw after layout.
                mItemLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = mItemLayout.getHeight();
                int maxHeight = ITEM_HEIGHT * 10;
                // For example, 12 rows measure 12 × ITEM_HEIGHT, above the 10-row cap, so the
                // height is pinned to the cap and the rest is reached by scrolling.
                if (height > maxHeight) {
                    ViewGroup.LayoutParams params = mItemLayout.getLayoutParams();
                    params.height = maxHeight;
                    mItemLayout.setLayoutParams(params);
                }

                // Returning false cancels this draw pass, so the frame is redrawn using the
                // corrected height.
                return false;
            }
        };
        mItemLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // If setItems was never called, mAdapter is still null here and the list stays empty.
        mItemLayout.setAdapter(mAdapter);
        mItemLayout.setOnItemClickListener(this);


        mTvCancel = findViewById(R.id.tvViewListDialogCancel);
        // The cancel label is fixed text rather than a string resource.
        mTvCancel.setText("取消");
        mTvCancel.setOnClickListener(this);
        // The background and the cancel text share onClick, so either one just dismisses the
        // dialog.
        dialogBg.setOnClickListener(this);

        Window window = getWindow();
        // Anchors the dialog to the bottom of the screen and dims everything behind it to half
        // brightness.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        //这个变量应该是指所有控件的暗度
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // FLAG_ALT_FOCUSABLE_IM changes how this window interacts with the input method,
        // independent of whether views in it take focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // These edits happen after setAttributes, on the same attributes object. They take effect
        // through the onWindowAttributesChanged call below, which passes the updated object.
        lp.x = 0; // 新位置X坐标
        lp.y = -1000; // 新位置Y坐标
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        onWindowAttributesChanged(lp);
    }


    /** 存储信息内容 */
    private class ItemTextAdapter extends BaseAdapter {

        /**
         * Row labels in display order; getItem reads them by position.
         */
        List<String> mList = new ArrayList<String>();
        private Context context;
        private LayoutInflater inflator;

        public ItemTextAdapter(Context context) {
            this.context = context;
            inflator = LayoutInflater.from(context);
        }

        /**
         * Appends without clearing, so repeated setItems calls accumulate rows.
         */
        private void setData(Collection<String> values) {
            mList.addAll(values);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position; click handling looks items up by position, not by
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The standard holder pattern: new rows are inflated and tagged once, recycled rows
            // reuse their tagged holder.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.view_list_dialog_item,
                        null);
                holder = new ViewHolder();
                holder.tvTitle = convertView.findViewById(R.id.listDialogItemTvName);
                holder.tvDesc = convertView.findViewById(R.id.listDialogItemTvDesc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String text = getItem(position);
            // A row is laid out according to its own text, and each branch sets visibility,
            // gravity and minimum height, because a recycled view may still carry the other
            // layout.
            if (text.contains(KEY_SPLITE)) {
                holder.tvDesc.setVisibility(View.VISIBLE);
                // The limit of -1 keeps trailing empty parts: "Name&" gives ["Name", ""], which
                // shows an empty description.
                String[] texts = text.split(KEY_SPLITE, -1);
                if(texts == null || texts.length <=1) {
                    holder.tvDesc.setVisibility(View.GONE);
                    holder.tvTitle.setText(text);
                    holder.tvTitle.setGravity(Gravity.CENTER);
                    holder.tvTitle.setMinHeight(QXUtils.dip2px(getContext(), 45));

                } else {
                    // Only the first two parts are used. For "Office&Secured&5G", the title is
                    // "Office", the description is "Secured" and "5G" is not shown.
                    holder.tvTitle.setText(texts[0]);
                    holder.tvDesc.setText(texts[1]);
                    holder.tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    holder.tvTitle.setMinHeight(QXUtils.dip2px(getContext(), 10));
                }
            } else {
                // A plain row hides the description and centres the title with a 45dp minimum
                // height.
                holder.tvDesc.setVisibility(View.GONE);
                holder.tvTitle.setText(text);
                holder.tvTitle.setGravity(Gravity.CENTER);
                holder.tvTitle.setMinHeight(QXUtils.dip2px(getContext(), 45));
            }


            return convertView;
        }

        private class ViewHolder {
            TextView tvTitle;
            TextView tvDesc;
        }

    }

    /**
     * Merges the items into mData, creates the adapter only once, and replaces the listener.
     * Returns this dialog so calls can be chained.
     */
    public QXListDialog<T> setItems(LinkedHashMap<String, T> items, OnItemClickListener<T> listener) {
        mData.putAll(items);
        if(mAdapter == null) {
            mAdapter = new ItemTextAdapter(getContext());
        }
        mAdapter.setData(items.keySet());
        // Only one listener is kept; a later call replaces it.
        mOnItemClickListener = listener;
        return QXListDialog.this;
    }

    /**
     * Only read in onCreate, so a title set after the dialog has first been shown does not appear.
     */
    public QXListDialog<T> setTitle(String title) {
        this.title = title;
        return QXListDialog.this;
    }

    @Override
    public void onClick(View v) {
        // The isShowing check makes a tap that arrives while the dialog is not showing a no-op.
        if (isShowing())
            dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mOnItemClickListener != null) {
            // The clicked row's label is looked up in mData, so the listener gets the mapped
            // value. The dialog is dismissed afterwards even when no listener is set.
            String key = mAdapter.getItem(position);
            mOnItemClickListener.onItemClick(position, mData.get(key));
        }
        if (isShowing())
            dismiss();
    }

    public static interface OnItemClickListener<T>{
        public void onItemClick(int position, T item);
    }
}
