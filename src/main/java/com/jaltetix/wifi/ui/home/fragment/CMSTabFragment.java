/*
 * Hosts a tab bar over a view pager of channel article lists, plus an empty-state layout for when
 * there are no channels. onCreateView looks up views in initView, attaches a CMSHomeAdapter to the
 * pager in initData, and then fits the title bar with ImmersionBar; this order matters because
 * each step uses views found earlier. setTabData creates one CMSListFragment per non-null channel,
 * gives the pages and titles to the adapter, links the tabs to the pager and picks fixed or
 * scrollable tabs. initTabLayoutBottomLine then shrinks each tab to its text width after layout.
 */
package com.jaltetix.wifi.ui.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.TypeEntity;
import com.jaltetix.wifi.model.QXRequestManager;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CMSTabFragment extends BaseFragment {

    private String TAG = "CMSHomeFragment";
    private View mViewCMSTabTop;
    private SwipeRefreshLayout mCMSHomeSwipeRefreshLayout;
    private TextView mCMSHomeEmptyViewContentTv; //空视图默认文本
    private ImageView mCMSHomeEmptyViewImg;     //空视图默认图片
    private LinearLayout mCMSHomeNomalLin; //正常状态布局
    private BaseActivity mBaseActivity;
    private QXRequestManager mQXRequestManager;
    private ImmersionBar mImmersionBar;

    private TabLayout mCmsHomeTabLayout;
    private ViewPager mCmsHomeViewpager;
    private CMSHomeAdapter mCmsHomeAdapter = null;
    /**
     * Pages collected by setTabData and copied into the adapter; new entries are appended, not
     * replaced.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Starts empty, so showEmptyView shows the empty layout until channels are stored here.
     */
    private List<TypeEntity> mChannelList = new ArrayList<>();
    /**
     * Page selected at the end of setTabData; 0 opens the first channel.
     */
    private int mDefaultTabIndex = 0;

    private void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(CMSTabFragment.this);
        // titleBar offsets the top view by the status-bar height, so the content below starts
        // under the status bar.
        mImmersionBar.titleBar(mViewCMSTabTop).init();
    }

    public CMSTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        QXLogUtils.i(TAG, "onAttach()");
        // The host must be a BaseActivity or this cast throws; it is the context for inflation,
        // tab views and sizes.
        this.mBaseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QXLogUtils.i(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QXLogUtils.i(TAG, "onCreateView()");
        LayoutInflater layoutInflater = LayoutInflater.from(mBaseActivity);
        // With a null root, the layout_ attributes on the layout's root are not applied; the
        // container sizes the view when it adds it.
        View view = layoutInflater.inflate(R.layout.fragment_cms_tab, null);
        initView(view);
        initData();
        // Runs last because it needs mViewCMSTabTop from initView.
        initImmersionBar();
        return view;
    }

    private void initView(View view) {
        mViewCMSTabTop = view.findViewById(R.id.viewCMSTabTop);

        mCMSHomeSwipeRefreshLayout = view.findViewById(R.id.cmsTabSwipeRefreshLayout);
        mCMSHomeEmptyViewImg = view.findViewById(R.id.cmsTabEmptyViewImg);
        mCMSHomeEmptyViewContentTv = view.findViewById(R.id.tvCMSTabEmptyViewContent);
        mCMSHomeNomalLin = view.findViewById(R.id.cmsTabNomalLin);

        //TAB 布局
        mCmsHomeTabLayout = view.findViewById(R.id.cmsTabTabLayout);
        mCmsHomeViewpager = view.findViewById(R.id.cmsTabViewpager);

        mCMSHomeSwipeRefreshLayout.setColorSchemeResources(R.color.colorApp);
        mCMSHomeSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCMSHomeSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void initData() {
        mQXRequestManager = new QXRequestManager();
        // The adapter uses this fragment's child manager, so the page fragments go with this
        // fragment's view.
        mCmsHomeAdapter = new CMSHomeAdapter(getChildFragmentManager());
        mCmsHomeViewpager.setAdapter(mCmsHomeAdapter);
    }

    /**
     * 显示空白页
     *
     * @param type 1：加载中、3：页面暂无内容
     */
    private void showEmptyView(int type) {
        QXLogUtils.i(TAG, "showEmptyView() type = " + type);

        // An empty list shows the empty state, while a null list falls through to the content
        // branch. Types other than 1 and 3 only switch visibility and keep the previous text and
        // image.
        if (mChannelList != null && mChannelList.size() < 1) {
            mCMSHomeSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mCMSHomeNomalLin.setVisibility(View.GONE);
            if (type == 1) {
                //加载中
                mCMSHomeEmptyViewContentTv.setText("玩命加载中。。。");
                mCMSHomeEmptyViewImg.setBackgroundResource(R.mipmap.icon_empty);
            } else if (type == 3) {
                //页面暂无内容
                mCMSHomeEmptyViewContentTv.setText("页面暂无内容");
                mCMSHomeEmptyViewImg.setBackgroundResource(R.mipmap.icon_empty);
            }
        } else {
            //切换到正常状态[展示数据内容]
            mCMSHomeSwipeRefreshLayout.setVisibility(View.GONE);
            mCMSHomeNomalLin.setVisibility(View.VISIBLE);
        }
    }

    private void setTabData(List<TypeEntity> channelList) {
        QXLogUtils.i(TAG, "setTabData() channelList = " + (channelList == null ? " is null." : channelList.size()));
        if (channelList == null || channelList.isEmpty()) {
            return;
        }
        // Keeps every page alive: with 6 channels the pager keeps all 6 list fragments, instead of
        // the default one neighbour on each side.
        mCmsHomeViewpager.setOffscreenPageLimit(channelList.size());
        // Titles follow the pages, so a null channel gets neither.
        List<TypeEntity> titleList = new ArrayList<>();
        for (int i = 0; i < channelList.size(); i++) {
            TypeEntity channelEntity = channelList.get(i);
            if (channelEntity == null) {
                continue;
            }
            CMSListFragment cmsListFragment = CMSListFragment.newInstance(channelEntity);
            mFragments.add(cmsListFragment);
            titleList.add(channelEntity);
        }
        mCmsHomeAdapter.setFragments(mFragments);
        mCmsHomeAdapter.setTitleList(titleList);

        // Builds one tab per adapter page and takes each tab's text from getPageTitle.
        mCmsHomeTabLayout.setupWithViewPager(mCmsHomeViewpager);
        // More than four channels get custom tabs a quarter of the screen wide in scrollable mode,
        // so about four fit at once; on a 1080-pixel screen each tab is 270 pixels wide and 45dp
        // high. Four or fewer share the width in fixed mode.
        if (channelList.size() > 4) {
            for (int i = 0; i < mCmsHomeTabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = mCmsHomeTabLayout.getTabAt(i);
                TextView textView = new TextView(mBaseActivity);
                textView.setGravity(Gravity.CENTER);
                int width = QXUtils.getScreenWidth(mBaseActivity) / 4;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, QXUtils.dip2px(mBaseActivity, 45));
                layoutParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(layoutParams);
                // Tab i matches titleList entry i because pages and titles were added in the same
                // loop.
                textView.setText(titleList.get(i).getTypeName());
                tab.setCustomView(textView);
            }

            mCmsHomeTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mCmsHomeTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        mCmsHomeViewpager.setCurrentItem(mDefaultTabIndex);
        initTabLayoutBottomLine(mCmsHomeTabLayout);
    }


    /**
     * 设置tablayout底部的指示器样式
     *
     * @param tabLayout 所需要调的tablayout
     */
    public void initTabLayoutBottomLine(final TabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        // Posted so that it runs after the tabs are laid out and their text views have a width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    int margin = QXUtils.dip2px(tabLayout.getContext(), 15);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {

                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        //测量mTextView的宽度
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // If the view is not laid out yet, it is measured with unspecified
                            // specs (0) to get the text's natural width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab宽度为文字宽度，左右间距为15dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // For example, text 60 pixels wide at density 3 gets margins of 45 pixels,
                        // so each tab takes 150 pixels of the strip and the indicator spans only
                        // the text.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    QXLogUtils.w(TAG, "initTabLayoutBottomLine" + e.toString());
                } catch (IllegalAccessException e) {
                    QXLogUtils.w(TAG, "initTabLayoutBottomLine" + e.toString());
                }
            }
        });
    }

    class CMSHomeAdapter extends FragmentPagerAdapter {

        /**
         * The adapter keeps its own copies; the setters clear and refill them, so later changes to
         * the caller's lists do not reach the pager until a setter runs again.
         */
        private List<Fragment> mFragments = new ArrayList<>();
        private List<TypeEntity> mTitleList = new ArrayList<>();

        public void setFragments(List<Fragment> fragments) {
            mFragments.clear();
            if (fragments != null && fragments.size() > 0) {
                mFragments.addAll(fragments);
            }

            // setFragments notifies the pager, but setTitleList does not. setTabData therefore
            // sets the titles before setupWithViewPager reads them.
            notifyDataSetChanged();
        }

        public void setTitleList(List<TypeEntity> titleList) {
            mTitleList.clear();
            if (titleList != null && titleList.size() > 0) {
                mTitleList.addAll(titleList);
            }
        }

        public CMSHomeAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if (mFragments != null) {
                // An index outside the list throws; the pager only asks for indexes below
                // getCount.
                fragment = mFragments.get(i);
            }
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // A position past the end of the titles gets an empty title instead of an exception.
            if (mTitleList != null && mTitleList.size() > 0 && mTitleList.size() > position) {
                title = mTitleList.get(position).getTypeName();
            }
            return title;
        }

        @Override
        public int getCount() {
            // The page count follows the fragments, not the titles.
            return mFragments == null ? 0 : mFragments.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Delegates, so FragmentPagerAdapter detaches the page fragment while the child
            // manager keeps it for reuse.
            super.destroyItem(container, position, object);
        }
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
}
