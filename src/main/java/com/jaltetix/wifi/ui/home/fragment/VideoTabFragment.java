/*
 * Builds a video tab page that inflates its layout and gives its title container to ImmersionBar
 * as the title bar. It relies on the host activity captured in onAttach. Apart from building the
 * view, the lifecycle callbacks only log.
 */
package com.jaltetix.wifi.ui.home.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.BaseFragment;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXRequestManager;
import com.jaltetix.wifi.utils.QXLogUtils;

public class VideoTabFragment extends BaseFragment {
    private String TAG = "VideoTabFragment";
    private BaseActivity mBaseActivity;
    private ImmersionBar mImmersionBar;
    private QXRequestManager mQXRequestManager;

    /**
     * Title container view; it must be looked up in initView before initImmersionBar uses it.
     */
    private LinearLayout mLlVideoTabTitle;

    private void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // titleBar gives the title view to ImmersionBar, so the view's layout takes the status bar
        // into account.
        mImmersionBar.titleBar(mLlVideoTabTitle).init();
    }


    private void initView(View view) {
        mLlVideoTabTitle = view.findViewById(R.id.llVideoTabTitle);
    }

    private void initData() {
        mQXRequestManager = new QXRequestManager();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        QXLogUtils.i(TAG, "onAttach()");
        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException at attach time.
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
        // Inflates through the host activity's inflater with no parent view, so this depends on
        // onAttach having set mBaseActivity first.
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_video_tab, null);

        // Order matters: initView must find mLlVideoTabTitle before initImmersionBar passes it to
        // titleBar.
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
