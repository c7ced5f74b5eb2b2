package com.jaltetix.wifi;

import androidx.fragment.app.Fragment;

/**
 * 所有 Fragment 的基类，宿主须是 BaseActivity。
 */
public class BaseFragment extends Fragment {
}
