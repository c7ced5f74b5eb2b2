/*
 * Feeds a RecyclerView with a result screen made of a heading row, action rows that open other
 * tool pages, and at most one feed-ad row. A caller may first hand over a loaded express ad with
 * setCSJAdsData and then calls setData. setData copies the entries into mList and, only if an ad
 * is held at that moment, appends a blank placeholder whose index is kept in mFirstFeedAdsIndex.
 * getDefItemViewType maps positions to the three row types from that index and position 0;
 * onCreateDefViewHolder inflates the matching layout and convert fills the row. deleteCSJAdsData
 * drops the placeholder when that ad is dismissed.
 */
package com.jaltetix.wifi.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.utils.QXUtils;

import java.util.ArrayList;

/**
 * Each row is a TypeEntity: its typeId picks the icon, texts and target page of an action row,
 * while its typeName and attr fill the heading row.
 */
public class ActionResultListAdapter extends BaseQuickAdapter<TypeEntity, BaseViewHolder> {
    /**
     * View type constants returned by getDefItemViewType and checked again in
     * onCreateDefViewHolder and convert.
     */
    private final int ITEM_TYPE_NORMAL = 0;
    //穿山甲ITEM
    private final int ITEM_TYPE_CSJ_ADS = 1;
    private final int ITEM_TYPE_DESC = 2;
    /**
     * Used to inflate rows, to turn dp sizes into pixels and to start pages from click handlers.
     */
    private Context mContext = null;
    /**
     * Holds the caller's entries plus, when an ad is set, one blank placeholder at the end.
     */
    private ArrayList<TypeEntity> mList = new ArrayList<TypeEntity>();
    /**
     * Position of the ad placeholder, which setData sets to the number of caller entries; with 5
     * entries it is 5 and the list grows to 6.
     */
    private int mFirstFeedAdsIndex = 0;
    /**
     * Null means there is no ad row; getDefItemViewType and convert read it together with
     * mFirstFeedAdsIndex.
     */
    private TTNativeExpressAd mFirstTTNativeExpressAd = null;

    public ActionResultListAdapter(Context context) {
        super(R.layout.view_action_result_list_item);
        // Hands mList to the base adapter as its data, so setData and deleteCSJAdsData work on the
        // list being shown.
        this.setNewData(mList);
        mContext = context;
    }


    /**
     * Replaces all rows with a copy of list; null or empty input leaves only the ad placeholder if
     * an ad is held, or no rows at all.
     */
    public void setData(ArrayList<TypeEntity> list) {
        if (mList == null) {
            mList = new ArrayList<TypeEntity>();
        }
        mList.clear();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        // The ad always goes after the last caller entry, so its index equals the entry count.
        mFirstFeedAdsIndex = mList.size();
        // An ad handed over after this call gets no row until setData runs again.
        if (mFirstTTNativeExpressAd != null) {
            mList.add(mFirstFeedAdsIndex, new TypeEntity());
        }
        this.replaceData(mList);
    }

    /**
     * Only stores the ad, and null clears it; no row is added or redrawn, so it has to be called
     * before setData for the ad to appear.
     */
    public void setCSJAdsData(TTNativeExpressAd ad) {
        mFirstTTNativeExpressAd = null;
        if (ad == null) {
            return;
        }
        mFirstTTNativeExpressAd = ad;
    }

    /**
     * The placeholder is removed only when the ad matches the stored one; any other ad just
     * refreshes the list. Removing by mFirstFeedAdsIndex assumes the list has not changed since
     * setData.
     */
    public void deleteCSJAdsData(TTNativeExpressAd ad) {
        // An empty list or a null ad returns without any redraw.
        if (mList.isEmpty() || ad == null) {
            return;
        }
        if (ad.equals(mFirstTTNativeExpressAd)) {
            mFirstTTNativeExpressAd = null;
            mList.remove(mFirstFeedAdsIndex);
        }
        replaceData(mList);
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        if (mList == null || mList.isEmpty()) {
            return super.getItemViewType(position);
        }
        // The ad check runs before the position-0 check, so when setData got no entries the
        // placeholder at position 0 becomes an ad row, not a heading. Example: 5 entries plus an
        // ad give a heading at 0, action rows at 1 to 4 and the ad at 5.
        if ((mFirstTTNativeExpressAd != null) && (position == mFirstFeedAdsIndex)) {
            return ITEM_TYPE_CSJ_ADS;
        } else if (position == 0) {
            return ITEM_TYPE_DESC;
        }

        return ITEM_TYPE_NORMAL;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout; any type other than ad or heading gets the action-row
        // layout.
        if (viewType == ITEM_TYPE_CSJ_ADS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_chuanshanjia_ads_item, parent, false);
            return new ItemCSJAdsViewHolder(view);
        } else if (viewType == ITEM_TYPE_DESC) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_action_result_desc_list_item, parent, false);
            return new ItemDescViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_action_result_list_item, parent, false);
        return new ItemNormalViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, final TypeEntity item) {
        int type = helper.getItemViewType();
        if (type == ITEM_TYPE_CSJ_ADS) {
            int position = helper.getLayoutPosition();
            ViewGroup adsLayout = helper.getView(R.id.flCSJAdsAdsItem);
            // mFirstTTNativeExpressAd is non-null here, because the ad type is only returned while
            // it is set.
            if (position == mFirstFeedAdsIndex) {
                View expressView = mFirstTTNativeExpressAd.getExpressAdView();
                // The express view is attached only when it has no parent, since Android throws
                // when a view that already has a parent is added. On a rebind where it is still
                // attached, the row is left as it is and render is not called again.
                if (expressView != null && expressView.getParent() == null) {
                    adsLayout.removeAllViews();
                    adsLayout.addView(expressView);
                    mFirstTTNativeExpressAd.render();
                }
            }

        } else if (type == ITEM_TYPE_DESC) {
            helper.setText(R.id.tvActionResultDescTitle, item.getTypeName());
            // setGone shows the content line when its flag is true, so an empty or null attr hides
            // it and any other value is shown.
            if (TextUtils.isEmpty(item.getAttr())) {
                helper.setGone(R.id.tvActionResultDescContent, false);
            } else {
                helper.setGone(R.id.tvActionResultDescContent, true);
                helper.setText(R.id.tvActionResultDescContent, item.getAttr());
            }

        } else {
            LinearLayout logoLayout = helper.getView(R.id.llActionResultListItemLogo);
            ImageView logoImg = helper.getView(R.id.imgActionResultListItemLogo);
            TextView nameTv = helper.getView(R.id.tvActionResultListItemName);
            TextView descTv = helper.getView(R.id.tvActionResultListItemDesc);
            TextView actionTv = helper.getView(R.id.tvActionResultListItemAction);
            // Ids 1 to 4 each set an icon, title, description, button text, accent color, and an
            // icon size given in dp and converted to pixels. Any other id leaves the reused row
            // views as they were last bound.
            switch (item.getTypeId()) {
                case 1:
                    logoImg.setImageResource(R.mipmap.icon_action_result_list_qingli);
                    nameTv.setText("深度清理");
                    descTv.setText("加速你的手机，提高系统流畅度");
                    actionTv.setText("立即清理");
                    actionTv.setTextColor(Color.parseColor("#FF6E59"));
                    logoLayout.setBackgroundColor(Color.parseColor("#FF6E59"));
                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) logoImg.getLayoutParams();
                    layoutParams1.width = QXUtils.dip2px(mContext, 19);
                    layoutParams1.height = QXUtils.dip2px(mContext, 22);
                    logoImg.setLayoutParams(layoutParams1);
                    break;
                case 2:
                    logoImg.setImageResource(R.mipmap.icon_action_result_list_jiangwen);
                    nameTv.setText("电池降温");
                    descTv.setText("加速你的手机，提高系统流畅度");
                    actionTv.setText("立即降温");
                    actionTv.setTextColor(Color.parseColor("#9F59FF"));
                    logoLayout.setBackgroundColor(Color.parseColor("#9F59FF"));
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) logoImg.getLayoutParams();
                    layoutParams2.width = QXUtils.dip2px(mContext, 15);
                    layoutParams2.height = QXUtils.dip2px(mContext, 26);
                    logoImg.setLayoutParams(layoutParams2);
                    break;
                case 3:
                    logoImg.setImageResource(R.mipmap.icon_action_result_list_fangcengwang);
                    nameTv.setText("防蹭网");
                    descTv.setText("加速你的手机，提高系统流畅度");
                    actionTv.setText("立即扫描");
                    actionTv.setTextColor(Color.parseColor("#F65BAA"));
                    logoLayout.setBackgroundColor(Color.parseColor("#F65BAA"));
                    LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) logoImg.getLayoutParams();
                    layoutParams3.width = QXUtils.dip2px(mContext, 17);
                    layoutParams3.height = QXUtils.dip2px(mContext, 20);
                    logoImg.setLayoutParams(layoutParams3);
                    break;
                case 4:
                    logoImg.setImageResource(R.mipmap.icon_action_result_list_wifi);
                    nameTv.setText("WiFi加速");
                    descTv.setText("加速你的手机，提高系统流畅度");
                    actionTv.setText("立即加速");
                    actionTv.setTextColor(Color.parseColor("#FFA800"));
                    logoLayout.setBackgroundColor(Color.parseColor("#FFA800"));
                    LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) logoImg.getLayoutParams();
                    layoutParams4.width = QXUtils.dip2px(mContext, 21);
                    layoutParams4.height = QXUtils.dip2px(mContext, 15);
                    logoImg.setLayoutParams(layoutParams4);
                    break;
                default:
                    break;
            }
            // The listener is replaced on every bind and reads the typeId of the item bound last,
            // so a recycled row opens the page for its current entry; ids other than 1 to 4 do
            // nothing.
            actionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getTypeId()) {
                        case 1:
                            QXActivityManager.openClearMemoryPage(mContext);
                            break;
                        case 2:
                            QXActivityManager.openBatteryPage(mContext);
                            break;
                        case 3:
                            QXActivityManager.openAntiRubbingNetPage(mContext);
                            break;
                        case 4:
                            QXActivityManager.openKillProgressPage(mContext);
                            break;
                        default:
                            break;
                    }
                }
            });

        }

    }

    /**
     * These holders add nothing to BaseViewHolder; each only gives one row type its own class.
     */
    private class ItemCSJAdsViewHolder extends BaseViewHolder {

        private ItemCSJAdsViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemNormalViewHolder extends BaseViewHolder {

        private ItemNormalViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemDescViewHolder extends BaseViewHolder {

        private ItemDescViewHolder(View itemView) {
            super(itemView);
        }
    }
}
