/*
 * Lets a tester switch the server host the app talks to and then restart the app. Two check boxes
 * carry preset hosts as their text and act as a pair: checking one unchecks the other and copies
 * its text into the host field. The field starts from the saved "host" preference. The reset
 * button hands the field's text to QXHostManager.updateHost. Only when that returns true does the
 * screen wait three seconds, log out a logged-in user and kill the app.
 */
package com.jaltetix.wifi.ui.test;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXActivityManager;
import com.jaltetix.wifi.model.QXDbManager;
import com.jaltetix.wifi.model.QXHostManager;
import com.jaltetix.wifi.model.QXSPManager;
import com.jaltetix.wifi.utils.QXLogUtils;
import com.jaltetix.wifi.utils.QXToastUtil;

/**
 * 项目测试Activity
 */
public class ProjectTestActivity extends BaseActivity {

    private static final String TAG = "ProjectTestActivity";

    /**
     * TopBar
     */
    private Toolbar mToolbar;
    /**
     * 开发环境
     */
    private CheckBox mCbTest;
    /**
     * 生产环境
     */
    private CheckBox mCbPro;
    /**
     * 主机地址
     */
    private EditText mEtHost;
    /**
     * 重置
     */
    private Button mBtnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        QXLogUtils.w(TAG, "onCreate()");

        // The no-title request above has to come before setContentView, because window features
        // can't be requested once content is set.
        setContentView(R.layout.activity_test);

        // initView must run before initData, which reads and wires the views that initView looks
        // up.
        initToolbar();
        initView();
        initData();
    }

    /**
     * 初始化 Toolbar
     */
    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbarTest);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mCbTest = findViewById(R.id.testCbTest);
        mCbPro = findViewById(R.id.testCbPro);
        mEtHost = findViewById(R.id.testEtHost);
        // The reset button is looked up by the testBtnSave id.
        mBtnReset = findViewById(R.id.testBtnSave);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both boxes are unchecked before their listeners are attached, so these calls change
        // nothing in the host field.
        mCbTest.setChecked(false);
        mCbPro.setChecked(false);
        mCbTest.setText("http://api-test.example");
        mCbPro.setText("http://api.example");
        if (mEtHost.getText() != null) {
            // Clearing first makes the following append replace the field's text instead of adding
            // to it.
            mEtHost.getText().clear();
        }
        mEtHost.append(QXSPManager.getInstance().getString("host", "http://api.example"));

        mCbTest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 开发环境
                ProjectTestActivity.this.onDefaultTestCbCheckEvent(isChecked);
            }
        });

        mCbPro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 生产环境
                ProjectTestActivity.this.onDefaultProCbCheckEvent(isChecked);
            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectTestActivity.this.onResetButtonClickEvent();
            }
        });
    }

    /**
     * 重置
     */
    private void onResetButtonClickEvent() {
        // Only a null or empty field is rejected; text made of blanks still goes to updateHost.
        if (mEtHost.getText() == null || TextUtils.isEmpty(mEtHost.getText().toString())) {
            QXToastUtil.showToast(this, "输入不能为空");
            return;
        }

        String host = mEtHost.getText().toString();
        boolean isOk = QXHostManager.getInstance().updateHost(host);
        // When updateHost returns false, no toast is shown and the app keeps running.
        if (isOk) {
            QXToastUtil.showToast(this, "重置成功,3秒后重启APP");

            // The Handler is created on the UI thread here, so the runnable runs there after 3000
            // ms. Logout comes before the kill so a signed-in session is ended first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (QXDbManager.getInstance().isLogin()) {
                        QXApplication.getInstance().onLogout();
                    }
                    QXActivityManager.getInstance().killApp(ProjectTestActivity.this);
                }
            }, 3000);
        }
    }

    /**
     * 开发环境 CheckBox 选中事件监听器
     *
     * @param isChecked
     */
    private void onDefaultTestCbCheckEvent(boolean isChecked) {
        // Only a check acts; unchecking this box leaves the field as it is.
        if (isChecked) {
            // Unchecking the other box fires its listener with false, which does nothing, so the
            // two listeners don't keep toggling each other.
            mCbPro.setChecked(false);
            if (mEtHost.getText() != null) {
                mEtHost.getText().clear();
            }
            mEtHost.append(mCbTest.getText());
        }
    }

    /**
     * 生产环境 CheckBox 选中事件监听器
     *
     * @param isChecked
     */
    private void onDefaultProCbCheckEvent(boolean isChecked) {
        // Same steps as the test-box handler with the roles swapped.
        if (isChecked) {
            mCbTest.setChecked(false);
            if (mEtHost.getText() != null) {
                mEtHost.getText().clear();
            }
            mEtHost.append(mCbPro.getText());
        }
    }

}
