/*
 * Permission status screen. onCreate sets up a toolbar whose navigation closes the page, and makes
 * five permission rows and a settings row clickable. refreshStatus rewrites each row's label from
 * QXCheckPermissionManager on every resume and after every permission result, so coming back from
 * a dialog or system settings shows the current state. Clicking a row asks the manager to request
 * that group; any click without its own case, including the notification row, opens the app
 * settings.
 */
package com.jaltetix.wifi.ui.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.model.QXCheckPermissionManager;

/**
 * 权限管理：各组权限的状态，点击一组申请它，已拒绝不再询问的可去系统设置开启
 */
public class PermissionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvLocation;
    private TextView mTvCameraStorage;
    private TextView mTvStorage;
    private TextView mTvPhone;
    private TextView mTvNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Toolbar toolbar = findViewById(R.id.toolbarPermission);
        // An empty title hides the default label; setSupportActionBar must run before
        // getSupportActionBar, which would otherwise return null below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvLocation = findViewById(R.id.tvPermissionLocation);
        mTvCameraStorage = findViewById(R.id.tvPermissionCameraStorage);
        mTvStorage = findViewById(R.id.tvPermissionStorage);
        mTvPhone = findViewById(R.id.tvPermissionPhone);
        mTvNotification = findViewById(R.id.tvPermissionNotification);
        // The settings row is looked up inline because only its click matters; any view here
        // without a case in onClick falls through to default.
        for (View view : new View[]{mTvLocation, mTvCameraStorage, mTvStorage, mTvPhone, mTvNotification,
                findViewById(R.id.tvPermissionSettings)}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first so the base class still handles the result; the labels then update
        // right away.
        refreshStatus();
    }

    private void refreshStatus() {
        QXCheckPermissionManager manager = QXCheckPermissionManager.getInstance();
        mTvLocation.setText(getStatusText("定位", manager.isLocationPermissionsOK(this)));
        mTvCameraStorage.setText(getStatusText("相机与存储", manager.isCameraStoragePermissions(this)));
        mTvStorage.setText(getStatusText("存储", manager.isStoragePermissions(this)));
        mTvPhone.setText(getStatusText("电话", manager.isPhonePermissions(this)));
        mTvNotification.setText(getStatusText("通知", manager.isEnableNotificationPermission(this)));
    }

    private String getStatusText(String name, boolean enabled) {
        // For example, ("定位", true) gives "定位：已开启".
        return name + (enabled ? "：已开启" : "：未开启");
    }

    @Override
    public void onClick(View view) {
        QXCheckPermissionManager manager = QXCheckPermissionManager.getInstance();
        switch (view.getId()) {
            case R.id.tvPermissionLocation:
                // The second argument is false for location and phone and true for the two storage
                // groups; QXCheckPermissionManager decides what it changes.
                manager.requestLocationPermissions(this, false);
                break;
            case R.id.tvPermissionCameraStorage:
                manager.requestCameraStoragePermissions(this, true);
                break;
            case R.id.tvPermissionStorage:
                manager.requestStoragePermissions(this, true);
                break;
            case R.id.tvPermissionPhone:
                manager.requestPhonePermissions(this, false);
                break;
            default:
                // Reached by the settings row and also by the notification row, which has no case
                // of its own.
                manager.startAppSettings(this);
                break;
        }
    }
}
