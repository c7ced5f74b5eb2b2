/*
 * Builds a user tab page with a header image, a privacy row and an about row. The privacy row
 * opens a fixed web page through QXURLRouteManager, and the about row opens the about page through
 * QXActivityManager. The host activity captured in onAttach is used to inflate the layout, to
 * navigate and to show dialogs. The first time the tab becomes visible after attaching, it checks
 * whether notification permission is enabled. If it is off, a dialog offers to open the app's
 * settings screen. The other lifecycle callbacks only log.
 */
package com.jaltetix.wifi.ui.home.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXCheckPermissionManager;
import com.jaltetix.wifi.model.QXRequestManager;
import com.jaltetix.wifi.model.QXURLRouteManager;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.widget.QXDialog;

public class UserTabFragment extends BaseFragment {
    private String TAG = "UserTabFragment";
    /**
     * Host activity, assigned in onAttach and null before that, which is why setUserVisibleHint
     * checks it before prompting.
     */
    private BaseActivity mBaseActivity;
    private ImmersionBar mImmersionBar;
    private QXRequestManager mQXRequestManager;

    private ImageView mImgUserTabHeader; //顶部背景
    private LinearLayout mLlUserTabPrivacy; //隐私协议

    private LinearLayout mLlUserTabAbout; //关于我们

    private void initImmersionBar() {
        // ImmersionBar is bound to this fragment and initialised without a title bar view, unlike
        // the video tab.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }


    private void initView(View view) {
        mImgUserTabHeader = view.findViewById(R.id.imgUserTabHeader);
        mLlUserTabPrivacy = view.findViewById(R.id.llUserTabPrivacy);
        mLlUserTabAbout = view.findViewById(R.id.llUserTabAbout);

        // Both click handlers read mBaseActivity when the click happens, so they rely on the
        // fragment still being attached.
        mLlUserTabPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QXURLRouteManager.openUrl(mBaseActivity,
                        "http://static.vendor.example/app/wifihelper/agreement/privacy.html");
            }
        });

        mLlUserTabAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QXActivityManager.openAboutPage(mBaseActivity);
            }
        });
    }

    private void initData() {
        mQXRequestManager = new QXRequestManager();
    }

    /**
     * Queries the permission manager on each call and shows the dialog only when notifications are
     * off. When the permission is enabled, the flow ends after the log line.
     */
    private void refreshNotificationDialog() {
        boolean enableNotificationPermission = QXCheckPermissionManager
                .getInstance().isEnableNotificationPermission(mBaseActivity);
        QXLogUtils.i(TAG, "refreshNotificationDialog () enableNotificationPermission = " + enableNotificationPermission);
        if (!enableNotificationPermission) {
            showNotificationDialog();
        }
    }

    private void showNotificationDialog() {
        // Skips the dialog when the host activity is finishing, since the dialog would attach to a
        // window that is being closed.
        if (mBaseActivity.isFinishing()) {
            return;
        }

        /**
         * 打开通知提醒
         * 随时查看网络变化动态
         * 暂不、去开启
         */
        QXDialog.Builder builder = new QXDialog.Builder(mBaseActivity)
                .setTitle("打开通知提醒")
                .setMessage("随时查看网络变化动态")
                .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the user is sent to the system settings
                        // screen, so it is not still open when they come back.
                        dialog.dismiss();
                        QXCheckPermissionManager
                                .getInstance().startAppSettings(mBaseActivity);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        QXLogUtils.i(TAG, "onAttach()");
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        mBaseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QXLogUtils.i(TAG, "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QXLogUtils.i(TAG, "onCreateView()");
        // Inflates through the host activity's inflater with no parent view rather than through
        // the inflater passed in, so onAttach must already have run.
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_user_tab, null);

        // initView runs first so the rows and their listeners exist; ImmersionBar setup comes
        // last, after the view is built.
        initView(view);
        initData();
        initImmersionBar();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        QXLogUtils.d(TAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        QXLogUtils.d(TAG, "onResume()");
    }


    /**
     * One-shot flag for the notification prompt that is never reset. The prompt appears at most
     * once per fragment instance; switching to the tab twice checks the permission only on the
     * first switch.
     */
    private boolean hasShowNotify = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        QXLogUtils.d(TAG, "setUserVisibleHint() isVisibleToUser = " + isVisibleToUser);
        // The flag is set before the check, so a repeated visible hint cannot queue a second
        // dialog. Before the fragment is attached there is no page to show it on yet.
        if (isVisibleToUser && !hasShowNotify && mBaseActivity != null) {
            hasShowNotify = true;
            refreshNotificationDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        QXLogUtils.d(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        QXLogUtils.d(TAG, "onStop()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        QXLogUtils.d(TAG, "onDetach()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QXLogUtils.d(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
