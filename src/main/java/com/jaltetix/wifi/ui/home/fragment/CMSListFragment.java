/*
 * Shows one channel's articles as a pull-to-refresh, load-more list inside a lazily loaded page.
 * newInstance stores the channel in the arguments. onCreateView builds the list and its listeners
 * in initView, then initData reads the channel back, marks the view prepared and calls lazyLoad.
 * lazyLoad only passes when the view is prepared, the page is visible and isFirstLoad is set.
 * Pull-to-refresh resets the page number and load-more advances it; each then re-arms isFirstLoad
 * and calls lazyLoad again, and both return at once while isLoading is set. Tapping a row opens
 * the article URL in a web page.
 */
package com.jaltetix.wifi.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXLazyFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.ArticleEntity;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXLoadManager;
import com.jaltetix.wifi.model.QXRequestManager;
import com.jaltetix.wifi.utils.QXDateUtils;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.widget.QXEmptyView;

import java.util.ArrayList;

public class CMSListFragment extends QXLazyFragment {

    private String TAG = "CMSListFragment";
    /**
     * Argument key under which newInstance stores the channel and initData reads it back.
     */
    public static final String CMS_CHANNEL_ENTITY = "ChannelEntity";
    private BaseActivity mBaseActivity;
    private RecyclerView mRecyclerView;
    private ArticleAdapter mArticleAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private QXRequestManager mQXRequestManager;
    private TypeEntity mChannelEntity;
    private QXEmptyView mQXEmptyView;

    /**
     * Gate for lazyLoad: a passing call clears it, so later calls do nothing until refresh or
     * load-more sets it again.
     */
    protected boolean isFirstLoad = true;
    /**
     * Set in initData, so any lazyLoad call made before onCreateView does nothing.
     */
    private boolean isPrepared = false; //标志位，View已经初始化完成

    /**
     * One-based page index passed to requestArticleList; refresh resets it to 1 and each load-more
     * adds one, so two load-mores after a refresh ask for page 3.
     */
    private int mPageNum = 1;
    private ArrayList<ArticleEntity> mArticleLists = new ArrayList<>();
    /**
     * Set by requestArticleList; while it is true, refresh and load-more return without doing
     * anything.
     */
    private boolean isLoading = false;

    /**
     * 频道实例类
     */
    public static CMSListFragment newInstance(TypeEntity channelEntity) {
        CMSListFragment cmsListFragment = new CMSListFragment();
        Bundle bundle = new Bundle();
        // The channel goes into the arguments rather than a field, so initData can still read it
        // when the fragment is recreated by the system.
        bundle.putSerializable(CMS_CHANNEL_ENTITY, channelEntity);
        cmsListFragment.setArguments(bundle);
        return cmsListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        QXLogUtils.i(TAG, "onAttach()");
        // The host activity must be a BaseActivity or this cast throws; it serves as the context
        // for the layout manager, the empty view, image loading and page opening.
        this.mBaseActivity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QXLogUtils.i(TAG, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_cms_list, container, false);
        // initView must run first, because initData sets the empty view on the adapter that
        // initView creates.
        initView(view);
        initData();
        return view;
    }

    /**
     * 懒加载机制封装函数
     */
    @Override
    protected void lazyLoad() {
        QXLogUtils.i(TAG, "lazyLoad()" + "isVisible = " + isVisible + ",isFirstLoad = " + isFirstLoad + ",isPrepared = " + isPrepared);
        // All three must hold; a call while the page is hidden leaves isFirstLoad set, so a later
        // call once the page is visible still loads.
        if (isPrepared && isVisible && isFirstLoad) {
            requestArticleList(mBaseActivity, mChannelEntity.getTypeId(), mPageNum);
            isFirstLoad = false;
        }
    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.cmsListSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mRecyclerView = view.findViewById(R.id.cmsListRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mArticleAdapter = new ArticleAdapter();
        mArticleAdapter.bindToRecyclerView(mRecyclerView);

        //刷新
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                QXLogUtils.i(TAG, "onRefresh() mPageNum = " + mPageNum);
                // A request already in progress wins; an ignored pull does not turn the spinner
                // on.
                if (isLoading) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(true);
                // Back to the first page, and the gate is re-armed so that lazyLoad requests
                // again.
                mPageNum = 1;
                isFirstLoad = true;
                lazyLoad();
            }
        });

        //加载更多
        mArticleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                QXLogUtils.i(TAG, "onLoadMoreRequested() mPageNum = " + mPageNum + "," + mArticleAdapter.isLoadMoreEnable());
                if (isLoading) {
                    return;
                }
                // The page only advances while the adapter still allows load-more; otherwise
                // mPageNum stays unchanged.
                if (mArticleAdapter.isLoadMoreEnable()) {
                    mPageNum++;
                    isFirstLoad = true;
                    lazyLoad();
                }
            }
        }, mRecyclerView);

        mArticleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter != null) {
                    Object object = adapter.getItem(position);
                    if (object == null) {
                        return;
                    }
                    if (object instanceof ArticleEntity) {
                        ArticleEntity articleEntity = (ArticleEntity) object;
                        // Opens the article's URL with an empty page title.
                        QXActivityManager.openWebViewPage(mBaseActivity, "", articleEntity.getUrl());
                    }
                }
            }
        });
    }

    private void initData() {
        mQXRequestManager = new QXRequestManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelEntity = (TypeEntity) bundle.getSerializable(CMS_CHANNEL_ENTITY);
        }
        // Marked prepared only after the channel is read, so the lazyLoad below and every later
        // call see the channel.
        isPrepared = true;
        // This loading text shows for as long as the list has no rows.
        mArticleAdapter.setEmptyView(getEmptyView("加载中..."));//默认情况

        lazyLoad();
    }

    private View getEmptyView(String txt) {
        // A single empty view is created on first use and reused; later calls only change its
        // text.
        if (mQXEmptyView == null) {
            mQXEmptyView = new QXEmptyView(mBaseActivity);
        }
        mQXEmptyView.setContent(txt);
        return mQXEmptyView;
    }

    private void requestArticleList(Context context, int typeId, int pagenum) {
        // Marks a request in progress, which blocks refresh and load-more.
        isLoading = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        QXLogUtils.i(TAG, "hidden() hidden = " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        QXLogUtils.i(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        QXLogUtils.i(TAG, "onResume()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        QXLogUtils.i(TAG, "onDetach()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QXLogUtils.i(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QXLogUtils.i(TAG, "onDestroy()");
    }

    /**
     * 文章适配器
     */
    private class ArticleAdapter extends BaseQuickAdapter<ArticleEntity, BaseViewHolder> {

        /**
         * Backing list that setData refills and hands to replaceData.
         */
        private ArrayList<ArticleEntity> mLists = new ArrayList<>();

        public ArticleAdapter() {
            super(R.layout.view_cms_tab_item);
        }

        /**
         * Copies the list into mLists and replaces the adapter's data with it. A null or empty
         * list clears the adapter.
         */
        public void setData(ArrayList<ArticleEntity> lists) {
            QXLogUtils.i(TAG, "setData() list = " + lists);
            if (mLists == null) {
                mLists = new ArrayList<>();
            }
            mLists.clear();
            if (lists != null && lists.size() > 0) {
                mLists.addAll(lists);
            }
            replaceData(mLists);
        }

        @Override
        protected void convert(BaseViewHolder helper, ArticleEntity articleEntity) {
            QXLogUtils.i(TAG, "convert() articleEntity = " + articleEntity + ",helper = " + helper);
            if (articleEntity != null) {
                helper.setText(R.id.cmsTabItemTvTitle, articleEntity.getTitle());
                // The publish time is in milliseconds and is shown with a year-month-day pattern.
                helper.setText(R.id.cmsTabItemTvDesc, QXDateUtils.formatMillisecondToTime(articleEntity.getPublishTime(), "yyyy年MM月dd日"));
                ImageView logoImageView = helper.getView(R.id.cmsTabItemImgLogo);
                // Loads the icon into the row image with the host activity as context.
                QXLoadManager.displayImage(mBaseActivity, logoImageView, articleEntity.getIcon());
            }
        }
    }
}
