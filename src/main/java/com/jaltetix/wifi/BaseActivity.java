/*
 * Registers each activity that extends this class with QXActivityManager when it is created, and
 * removes it when it is destroyed, choosing single-page mode from the saved state.
 */
package com.jaltetix.wifi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltetix.wifi.model.QXActivityManager;

/**
 * 所有页面的基类：页面创建时压入 QXActivityManager 的栈，销毁时移出。
 * 默认是单例页面（栈中同类的旧页面会被关闭），saved state 中 "is_single_page" 为 false 时除外。
 */
public class BaseActivity extends AppCompatActivity {

    private static final String KEY_IS_SINGLE_PAGE = "is_single_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start with a null bundle always counts as single page. A restored bundle counts
        // as single page unless it holds false under the key, so a bundle without the key also
        // gives true.
        boolean isSinglePage = savedInstanceState == null || savedInstanceState.getBoolean(KEY_IS_SINGLE_PAGE, true);
        QXActivityManager.getInstance().addActivity(isSinglePage, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QXActivityManager.getInstance().finishActivity(this);
    }
}
