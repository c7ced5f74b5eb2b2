/*
 * Runs the app's main screen, a ViewPager holding a home fragment and a user fragment, linked to a
 * TabLayout whose custom tab views are marked selected as tabs change. onCreate builds the pager
 * and tabs, asks for global permissions if they are missing, starts a location service through an
 * implicit action, loads one interstitial express ad and handles any notification intent it was
 * launched with; onNewIntent repeats that notification handling. A loaded ad is shown when it
 * renders and again on each resume, and destroyed in onDestroy. Back presses use a two-press exit:
 * the first press either returns to the home tab or opens a 2000 ms window, which a delayed
 * Handler message closes.
 */
package com.jaltetix.wifi.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXCheckPermissionManager;
import com.jaltetix.wifi.open.csjads.ChuanShanJiaManager;
import com.jaltetix.wifi.ui.home.fragment.HomeTabFragment;
import com.jaltetix.wifi.ui.home.fragment.UserTabFragment;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private String TAG = "HomeActivity";
    private ImmersionBar mImmersionBar;
    private ViewPager mViewpagerHomeContent;
    private TabLayout mTablayoutHomeContent;
    /**
     * Both tab indexes must match the order in which initData adds the fragments and titles.
     */
    private static int TAB_INDEX_HOME = 0;
    private static int TAB_INDEX_USER = 1;
    /**
     * Set by onTabSelected and read by the back-press logic and onResume; it starts at the home
     * tab, so initData selects that tab first.
     */
    private int currentIndex = TAB_INDEX_HOME;
    private HomeViewPagerAdapter mHomeViewPagerAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    private HomeTabFragment mHomeTabFragment = null;
    private UserTabFragment mUserTabFragment = null;
    private TTNativeExpressAd mTTNativeInteractionExpressAd = null;
    /**
     * True only between the first back press on the home tab and the delivery of MSG_EXIST 2000 ms
     * later; while it is true, the next back press exits.
     */
    private boolean canExist = false;

    private static final int MSG_EXIST = 1;
    /**
     * Built during field initialization without a Looper argument, so it uses the looper of the
     * thread constructing the activity; its only work is to close the exit window.
     */
    private Handler mHomeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            if (id == MSG_EXIST) {
                canExist = false;
            }
        }
    };

    /**
     * Trace: on the user tab, the first back press switches to the home tab; the second shows the
     * toast and sets canExist; a third press within 2 s finishes and calls AppExit; if 2 s pass
     * first, MSG_EXIST resets the flag and the sequence restarts.
     */
    private void exitApp2Click() {
        if (canExist) {
            finish();
            QXActivityManager.getInstance().AppExit(this);
        } else {
            if (currentIndex != TAB_INDEX_HOME) {
                mViewpagerHomeContent.setCurrentItem(TAB_INDEX_HOME);
            } else {
                // Removing any queued MSG_EXIST before rearming keeps at most one message pending,
                // so the window counts from this press.
                if (mHomeHandler.hasMessages(MSG_EXIST)) {
                    mHomeHandler.removeMessages(MSG_EXIST);
                }
                canExist = true;
                mHomeHandler.sendEmptyMessageDelayed(MSG_EXIST, 2000);
                QXToastUtil.showToast(this, "请再次按下返回键退出");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1001 is examined, and each denied entry only writes a log line, with
        // no retry or message to the user.
        if (requestCode == 1001) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    QXLogUtils.i(TAG, " onRequestPermissionsResult 授权失败");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);
        QXLogUtils.i(TAG, "onCreate()");
        // initView must run before initData, which uses both views; setImmersionBar also creates
        // the bar lazily if initImmersionBar has not run.
        initView();
        initImmersionBar();
        initData();
        initLocation();
        loadInteractionExpressAd();
        // Handles a notification that cold-starts this activity; onNewIntent covers the case where
        // the activity already exists.
        onStartCommand(getIntent());
    }

    private void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }

    private void initView() {
        mViewpagerHomeContent = findViewById(R.id.viewpagerHomeContent);
        mTablayoutHomeContent = findViewById(R.id.tablayoutHomeContent);
    }

    private void initData() {
        mHomeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), this);

        // Clearing first keeps a repeated initData from adding duplicate pages and titles.
        mFragments.clear();
        mTitleList.clear();

        mHomeTabFragment = new HomeTabFragment();
        mUserTabFragment = new UserTabFragment();
        mFragments.add(mHomeTabFragment);
        mFragments.add(mUserTabFragment);

        mTitleList.add("首页");
        mTitleList.add("我的");

        // setFragments does not notify the adapter. The notifyDataSetChanged inside setTitleList
        // covers both lists, so fragments must be set first.
        mHomeViewPagerAdapter.setFragments(mFragments);
        mHomeViewPagerAdapter.setTitleList(mTitleList);

        mViewpagerHomeContent.setAdapter(mHomeViewPagerAdapter);
        // With a limit equal to the page count (2), both fragments stay alive whichever page is
        // shown.
        mViewpagerHomeContent.setOffscreenPageLimit(mTitleList.size());
        // setupWithViewPager builds one tab per adapter page, so it must follow setAdapter.
        // getTabAt below assumes the fragment and title lists have the same length.
        mTablayoutHomeContent.setupWithViewPager(mViewpagerHomeContent);
        // The listener is only added further down, so the selected state of the starting tab is
        // set by hand in the loop.
        mViewpagerHomeContent.setCurrentItem(currentIndex);
        mTablayoutHomeContent.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < mTitleList.size(); i++) {
            TabLayout.Tab tab = mTablayoutHomeContent.getTabAt(i);
            tab.setCustomView(mHomeViewPagerAdapter.getTabCustomView(i));
            // Marking the icon and the text selected lets their selector resources show the active
            // look.
            if (i == currentIndex) {
                tab.getCustomView().findViewById(R.id.imgHomeTabItem).setSelected(true);
                tab.getCustomView().findViewById(R.id.tvHomeTabItem).setSelected(true);
            }
        }
        mTablayoutHomeContent.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) return;
                // Tab positions equal pager pages, so currentIndex follows the visible fragment.
                currentIndex = tab.getPosition();
                tab.getCustomView().findViewById(R.id.imgHomeTabItem).setSelected(true);
                tab.getCustomView().findViewById(R.id.tvHomeTabItem).setSelected(true);
                if (currentIndex == TAB_INDEX_HOME) {
                    setImmersionBar(R.color.transparent,false);
                } else {
                    setImmersionBar(R.color.transparent,false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.imgHomeTabItem).setSelected(false);
                tab.getCustomView().findViewById(R.id.tvHomeTabItem).setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Permissions are requested only when the global check fails; results come back through
        // onRequestPermissionsResult.
        if (!QXCheckPermissionManager.getInstance().isGlobalPermissionsOK(this)) {
            QXCheckPermissionManager.getInstance().requestGlobalPermissions(this, false);
        }
    }

    private void loadInteractionExpressAd() {
        QXLogUtils.i(TAG, "loadInteractionExpressAd ()");
        // Asks for a 300 by 450 interstitial express ad, a count of 1, under the same slot string
        // later passed to bindNativeExpressAdListener; errors are only logged.
        ChuanShanJiaManager.getInstance().loadInteractionExpressAd(this, 300.0f, 450.0f, "946540620", 1, new ChuanShanJiaManager.OnExpressAdsLoadCallback() {
            @Override
            public void onError(int code, String message) {
                QXLogUtils.i(TAG, "onError() code = " + code + ",message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                QXLogUtils.i(TAG, "onNativeExpressAdLoad() list = " + (list == null ? " is null." : list.size()));
                if (list != null && !list.isEmpty()) {
                    // Only the first ad is kept. The field is read by onRenderSuccess, onResume
                    // and onDestroy.
                    mTTNativeInteractionExpressAd = list.get(0);
                    bindNativeExpressAdListener(mTTNativeInteractionExpressAd);
                }
            }
        });
    }

    private void bindNativeExpressAdListener(TTNativeExpressAd ttNativeExpressAd) {
        QXLogUtils.i(TAG, "bindNativeExpressAdListener ()");
        if (ttNativeExpressAd == null) {
            QXLogUtils.i(TAG, "bindNativeExpressAdListener () ttNativeExpressAd is null.");
            return;
        }
        ChuanShanJiaManager.getInstance().bindNativeExpressAdListener(this, "946540620", ttNativeExpressAd, new ChuanShanJiaManager.OnBindExpressAdAdListener() {
            @Override
            public void onAdDismiss() {
                QXLogUtils.i(TAG, "onAdDismiss()");
            }

            @Override
            public void onAdClicked(View imageView, int type) {
                QXLogUtils.i(TAG, "onAdClicked()");
            }

            @Override
            public void onAdShow(View imageView, int type) {
                QXLogUtils.i(TAG, "onAdShow()");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                QXLogUtils.i(TAG, "onRenderFail()");
            }

            @Override
            public void onRenderSuccess(View imageView, float width, float height) {
                QXLogUtils.i(TAG, "onRenderSuccess()");
                // Once rendering succeeds, the ad is shown over this activity and render is called
                // on it again.
                if (mTTNativeInteractionExpressAd != null) {
                    mTTNativeInteractionExpressAd.showInteractionExpressAd(HomeActivity.this);
                    mTTNativeInteractionExpressAd.render();
                }
            }

            @Override
            public void onDisLikeSelected(int position, String value) {
                QXLogUtils.i(TAG, "onDisLikeSelected()");
            }

            @Override
            public void onDisLikeCancel() {
                QXLogUtils.i(TAG, "onDisLikeCancel()");
            }
        });
    }

    /**
     * 处理通知点击事件
     *
     * @param intent 接收到的通知意图
     */
    private void onStartCommand(Intent intent) {
        QXLogUtils.i(TAG, "onStartCommand() intent = " + intent);
        // Returns early on a null intent or an empty action. Only ACTION_NOTIFY_TASK, compared
        // ignoring case, is handled, and only when it carries a MsgEntity extra keyed by that
        // class's canonical name.
        if (intent == null) return;
        if (TextUtils.isEmpty(intent.getAction())) return;
        if ("com.jaltetix.wifi.ACTION_NOTIFY_TASK".equalsIgnoreCase(intent.getAction()) && intent.hasExtra(MsgEntity.class.getCanonicalName())) {
            Object obj = intent.getExtras().get(MsgEntity.class.getCanonicalName());
            // An extra of any other type is ignored rather than cast.
            if (obj != null && obj instanceof MsgEntity) {
                QXActivityManager.openNotifyActionDetailsPage(this, (MsgEntity) obj);
            }
        }
    }

    private void initLocation() {
        QXLogUtils.i(TAG, "initLocation()");
        // The action and category are matched against this package's services only, because the
        // package is set explicitly.
        Intent coreIntent = new Intent();
        coreIntent.setAction("com.jaltetix.wifi.intent.ACTION_START_LOCATION");
        coreIntent.addCategory("com.jaltetix.wifi");
        coreIntent.setPackage(getPackageName());
        try {
            // Any exception from startService is caught and logged, so onCreate still goes on to
            // load the ad and handle the intent.
            startService(coreIntent);
        } catch (Exception ex) {
            QXLogUtils.e(TAG, "CoreService start failed, " + ex.toString());
        }
    }

    @Override
    public void onBackPressed() {
        QXLogUtils.i(TAG, "onBackPressed() ");
        // Replaces the default finish-on-back with the two-press logic.
        exitApp2Click();
    }

    //onNewIntent当Activity中的启动模式为singleTop或者singleTask时，
    //再次启动Activity不会创建新的实例，而是回调 onNewIntent()方法
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QXLogUtils.i(TAG, "onNewIntent()");
        // setIntent is not called, so getIntent() still returns the launch intent; the new intent
        // is passed in directly.
        onStartCommand(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QXLogUtils.i(TAG, "onResume()");
        // The status bar is set again on every resume, with a transparent color and dark font off.
        if (currentIndex == TAB_INDEX_HOME) {
            setImmersionBar(R.color.transparent,false);
        } else {
            setImmersionBar(R.color.transparent,false);
        }
        // A loaded ad is shown and rendered again each time the activity resumes.
        if (mTTNativeInteractionExpressAd != null) {
            mTTNativeInteractionExpressAd.showInteractionExpressAd(HomeActivity.this);
            mTTNativeInteractionExpressAd.render();
        }
    }

    private void setImmersionBar(int resId, boolean isBlack) {
        if (mImmersionBar == null) mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(resId)
                .statusBarDarkFont(isBlack, 0.3f)
                .init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QXLogUtils.i(TAG, "onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QXLogUtils.i(TAG, "onDestroy()");
        // The field keeps pointing at the destroyed ad afterwards.
        if (mTTNativeInteractionExpressAd != null) {
            mTTNativeInteractionExpressAd.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        QXLogUtils.i(TAG, "finish()");
    }

    /**
     * An inner class, so getTabCustomView can reach HomeActivity.this and its resources. It holds
     * its own lists, filled by copying.
     */
    class HomeViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments = new ArrayList<>();
        private List<String> mTitleList = new ArrayList<>();

        public HomeViewPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        public void setFragments(List<Fragment> list) {
            mFragments.clear();
            // Null or empty input leaves the list empty, which makes getCount return 0.
            if (list != null && list.size() > 0) {
                mFragments.addAll(list);
            }
        }

        public void setTitleList(List<String> titlelist) {
            mTitleList.clear();
            if (titlelist != null && titlelist.size() > 0) {
                mTitleList.addAll(titlelist);
            }
            // Only this setter notifies the pager, which is why setFragments must be called before
            // it.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments != null) {
                // A position outside the list throws IndexOutOfBoundsException.
                return mFragments.get(position);
            }

            return null;
        }

        @Override
        public int getCount() {
            // The page count comes from the fragments alone; the titles serve only the tab views.
            return mFragments == null ? 0 : mFragments.size();
        }

        /**
         * 获取TabLayout自定义View
         */
        public View getTabCustomView(int position) {
            // The tab label is read from mTitleList, so setTitleList must run before tab views are
            // built. Positions other than 0 and 1 get the layout without an icon or text.
            View inflate = LayoutInflater.from(HomeActivity.this).inflate(R.layout.view_home_tab_item, null);
            ImageView imgHomeTabItem = inflate.findViewById(R.id.imgHomeTabItem);
            TextView tvHomeTabItem = inflate.findViewById(R.id.tvHomeTabItem);
            // The selector drawables react to the selected flags that the activity sets on these
            // views.
            switch (position) {
                case 0:
                    imgHomeTabItem.setImageDrawable(getResources().getDrawable(R.drawable.view_home_tab_home_selector));
                    tvHomeTabItem.setText(mTitleList.get(0));
                    break;
                case 1:
                    imgHomeTabItem.setImageDrawable(getResources().getDrawable(R.drawable.view_home_tab_user_selector));
                    tvHomeTabItem.setText(mTitleList.get(1));
                    break;
            }
            return inflate;
        }
    }
}
