/*
 * About page: a toolbar whose back arrow finishes the activity, the app version read from
 * QXApplication, and a link that opens the user agreement through QXActivityManager.
 */
package com.jaltetix.wifi.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXActivityManager;

/**
 * 关于我们：应用名称、版本与用户协议入口
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvVersion = findViewById(R.id.tvAboutVersion);
        // Prefixes whatever getAppVersion returns; a null version would print as the text null.
        tvVersion.setText("版本 " + QXApplication.getInstance().getAppVersion());
        findViewById(R.id.tvAboutAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AboutActivity.this is needed because a plain this here would be the listener.
                QXActivityManager.openUserRegisterRulesPage(AboutActivity.this);
            }
        });
    }
}
