/*
 * Checks and requests Android runtime permissions in fixed groups: location, camera with storage,
 * storage alone, and phone state. Each is... check returns true below API 23 and otherwise tests
 * every permission in its group. Each request... method asks findDeniedPermissions which
 * permissions of its group are still denied, then passes them to ActivityCompat.requestPermissions
 * with a request code for that group. If the system reports that a rationale should be shown and
 * the caller passed isSuggest, that permission is left out of the request and a dialog offers to
 * open the app's settings page. The dialog text sits in shared fields set by the
 * init...WarningContent methods, so a dialog shows whichever text was set last.
 */
package com.jaltetix.wifi.model;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.jaltetix.wifi.utils.QXLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QXCheckPermissionManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static QXCheckPermissionManager mInstance;
    private String TAG = "QXCheckPermissionManager";

    /**
     * The activity receives these codes back in its permission-result callback, which is how a
     * caller tells which group a result belongs to.
     */
    public static final int PERMISSION_FIRST_REQUEST_CODE = 1001;//全局权限
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 1002;//定位，GPS权限
    public static final int PERMISSION_CAMERA_STORAGE_REQUEST_CODE = 1003;//相机，存储权限，读和写权限
    public static final int PERMISSION_PHONE_REQUEST_CODE = 1004;//电话相关权限
    public static final int PERMISSION_CONTACTS_REQUEST_CODE = 1005;//通讯录的读取
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 1006;//SD卡存储
    /**
     * Permission groups, filled once in the constructor and read by both the check and the request
     * methods.
     */
    private String[] locationPermissions;//权限数组
    private String[] cameraStoragePermissions;
    private String[] storagePermissions;
    private String[] phonePermissions;

    /**
     * Dialog text shared by all groups; each init...WarningContent call overwrites all four
     * fields.
     */
    private String positiveButtonStr;
    private String negativeButtonStr;
    private String title;
    private String message;

    private QXCheckPermissionManager() {
        locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        cameraStoragePermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    }

    public static QXCheckPermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new QXCheckPermissionManager();
        }
        return mInstance;
    }

    /**
     * 全局权限校验
     *
     * @param activity
     */
    public boolean isGlobalPermissionsOK(Activity activity) {
        // Below Android 6.0 permissions are granted at install, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean isPermissionsOk = true;
        //位置 和 读写文件
        boolean isLocationOk = isLocationPermissionsOK(activity);
        boolean isCameraStorageOK = isCameraStoragePermissions(activity);
        //判断都通过
        if (isLocationOk && isCameraStorageOK) {
            isPermissionsOk = true;
        } else {
            isPermissionsOk = false;
        }
        return isPermissionsOk;
    }

    /**
     * 申请全局权限
     *
     * @param activity
     */
    public void requestGlobalPermissions(Activity activity, boolean isSuggest) {
        // Combines the two location and three camera-storage permissions into one request with
        // code 1001. No dialog text is set here, so a rationale dialog reuses the last text set.
        List<String> needRequestPermissions = new ArrayList<>();

        List<String> locationPermissionList = Arrays.asList(locationPermissions);
        List<String> cameraStorage = Arrays.asList(cameraStoragePermissions);

        needRequestPermissions.addAll(locationPermissionList);
        needRequestPermissions.addAll(cameraStorage);

        List<String> needRequestPermissionList = findDeniedPermissions(activity, needRequestPermissions, isSuggest);

        QXLogUtils.i(TAG, "requestGlobalPermissions list = " + (needRequestPermissionList == null ? "" : needRequestPermissionList.toString()));
        //判断是否需要授权
        if (needRequestPermissionList != null && needRequestPermissionList.size() > 0) {
            // One system prompt covers only the permissions that are still denied and have no
            // pending rationale.
            ActivityCompat.requestPermissions(activity, needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]), PERMISSION_FIRST_REQUEST_CODE);
        }
    }

    /**
     * 判断位置权限是否允许
     *
     * @param activity
     * @return
     */
    public boolean isLocationPermissionsOK(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try{
            // Returns false at the first denied permission. If a check throws, the error is
            // logged, the loop stops and the method returns true.
            for (String permission : locationPermissions) {
                QXLogUtils.i(TAG, "isLocationPermissionsOK permission = " + permission.toString());
                boolean permissionStatus = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                if (!permissionStatus) {
                    return false;
                }
            }
        }catch (Exception e){
            QXLogUtils.e(TAG,"isLocationPermissionsOK() e = " + e.getMessage());
        }
        return true;
    }

    /**
     * 申请定位权限
     *
     * @param activity
     */
    public void requestLocationPermissions(Activity activity, boolean isSuggest) {
        // The text must be set before findDeniedPermissions, because that call may show the dialog
        // right away.
        initLocationWarningContent();//初始化定位的权限申请内容
        List<String> locationPermissionList = findDeniedPermissions(activity, Arrays.asList(locationPermissions), isSuggest);
        //判断是否需要授权
        if (locationPermissionList != null && locationPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, locationPermissionList.toArray(new String[locationPermissionList.size()]), PERMISSION_LOCATION_REQUEST_CODE);
        }
    }

    /**
     * 判断相机+SD卡权限是否允许
     *
     * @param activity
     * @return
     */
    public boolean isCameraStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try{
            // Same early-exit loop as the location check, run over the three camera and storage
            // permissions.
            for (String permission : cameraStoragePermissions) {
                QXLogUtils.i(TAG, "isCameraStoragePermissions permission = " + permission.toString());
                boolean permissionStatus = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                if (!permissionStatus) {
                    return false;
                }
            }
        }catch (Exception e){
            QXLogUtils.e(TAG,"isCameraStoragePermissions() e = " + e.getMessage());
        }
        return true;
    }


    /**
     * 申请相机+SD卡权限
     *
     * @param activity
     */
    public void requestCameraStoragePermissions(Activity activity, boolean isSuggest) {
        initCameraStorageWarningContent();//初始化CameraStorage的权限申请内容
        // Only denied permissions without a pending rationale reach the prompt, which uses code
        // 1003.
        List<String> cameraStoragePermissionList = findDeniedPermissions(activity, Arrays.asList(cameraStoragePermissions), isSuggest);
        QXLogUtils.i(TAG, "requestCameraStoragePermissions cameraStoragePermissionList = " + (cameraStoragePermissionList == null ? "" : cameraStoragePermissionList.toString()));
        //判断是否需要授权
        if (cameraStoragePermissionList != null && cameraStoragePermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, cameraStoragePermissionList.toArray(new String[cameraStoragePermissionList.size()]), PERMISSION_CAMERA_STORAGE_REQUEST_CODE);
        }
    }


    /**
     * 判断读写SD卡权限是否允许
     *
     * @param activity
     * @return
     */
    public boolean isStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try{
            // Covers only the read and write storage pair; camera is not checked.
            for (String permission : storagePermissions) {
                QXLogUtils.i(TAG, "isStoragePermissions permission = " + permission.toString());
                boolean permissionStatus = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                if (!permissionStatus) {
                    return false;
                }
            }
        }catch (Exception e){
            QXLogUtils.e(TAG,"isStoragePermissions() e = " + e.getMessage());
        }
        return true;
    }


    /**
     * 申请读写SD卡权限
     *
     * @param activity
     */
    public void requestStoragePermissions(Activity activity, boolean isSuggest) {
        initStorageWarningContent();//初始化Storage的权限申请内容
        // Storage text is set first, so a rationale dialog asks for storage access.
        List<String> storagePermissionList = findDeniedPermissions(activity, Arrays.asList(storagePermissions), isSuggest);
        QXLogUtils.i(TAG, "requestStoragePermissions storagePermissionList = " + (storagePermissionList == null ? "" : storagePermissionList.toString()));
        //判断是否需要授权
        if (storagePermissionList != null && storagePermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, storagePermissionList.toArray(new String[storagePermissionList.size()]), PERMISSION_STORAGE_REQUEST_CODE);
        }
    }


    /**
     * 判断电话相关权限是否允许
     *
     * @param activity
     * @return
     */
    public boolean isPhonePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        try{
            // The group holds a single permission, so the loop decides on one check.
            for (String permission : phonePermissions) {
                QXLogUtils.i(TAG, "isPhonePermissions permission = " + permission.toString());
                boolean permissionStatus = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                if (!permissionStatus) {
                    return false;
                }
            }
        }catch (Exception e){
            QXLogUtils.e(TAG,"isPhonePermissions() e = " + e.getMessage());
        }
        return true;
    }

    /**
     * 申请电话权限
     *
     * @param activity
     */
    public void requestPhonePermissions(Activity activity, boolean isSuggest) {
        // No text is set here, so a rationale dialog shows whatever an earlier call left in the
        // fields.
        List<String> phonePermissionList = findDeniedPermissions(activity, Arrays.asList(phonePermissions), isSuggest);
        QXLogUtils.i(TAG, "requestPhonePermissions phonePermissionList = " + (phonePermissionList == null ? "" : phonePermissionList.toString()));
        //判断是否需要授权
        if (phonePermissionList != null && phonePermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, phonePermissionList.toArray(new String[phonePermissionList.size()]), PERMISSION_PHONE_REQUEST_CODE);
        }
    }

    /**
     * 通过permission list，获取没有被允许的权限
     *
     * @param activity
     * @param permissions 需要申请的权限列表
     * @return 被拒绝的权限
     */
    private List<String> findDeniedPermissions(Activity activity, List<String> permissions, boolean isSuggest) {
        // A granted permission is skipped. A denied one is left out and flags the dialog when a
        // rationale is due and isSuggest is true; otherwise it is added to the request. For
        // example, location with fine refused once before (rationale true), coarse never asked and
        // isSuggest true gives [COARSE] plus the dialog; with isSuggest false both are requested.
        QXLogUtils.i(TAG, "findDeniedPermissions permissions = " + permissions.toString());
        List<String> needRequestPermissionList = new ArrayList<>();
        boolean needSuggest = false;//需要提示的标志
        for (String permission : permissions) {
            QXLogUtils.i(TAG, "findDeniedPermissions permission = " + permission.toString());
            try {
                //判断是否授权
                if (ContextCompat.checkSelfPermission(activity, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    //判断是否应该弹出申请授权对话框？
                    QXLogUtils.i(TAG, "findDeniedPermissions 未授权 ");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            permission) && isSuggest) {
                        needSuggest = true;
                    } else {
                        needRequestPermissionList.add(permission);
                    }
                } else {
                    QXLogUtils.i(TAG, "findDeniedPermissions 已授权");
                }
            } catch (Exception e) {
                // A permission whose check throws is logged and dropped from both the request and
                // the dialog decision.
                QXLogUtils.e(TAG, "findDeniedPermissions() e = " + e.getMessage());
            }
        }
        // The dialog appears at most once per call, however many permissions needed a rationale.
        if (needSuggest) {
            //显示提示框提示
            showPermissionWarningDialog(activity, title, message, positiveButtonStr, negativeButtonStr);
        }
        QXLogUtils.i(TAG, "findDeniedPermissions needRequestPermissionList = " + needRequestPermissionList.toString());
        return needRequestPermissionList;
    }

    /**
     * areNotificationsEnabled reports whether the user has blocked this app's notifications.
     */
    public boolean isEnableNotificationPermission(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (null != notificationManagerCompat) {
            return notificationManagerCompat.areNotificationsEnabled();
        } else {
            return false;
        }

    }

    /**
     * 提示用户打开设置
     *
     * @param activity
     */
    private void showPermissionWarningDialog(final Activity activity, String title,
                                            String message, String positiveButtonStr, String negativeButtonStr) {
        QXLogUtils.i(TAG, "showPermissionWarningDialog() ");

        // The positive button dismisses the dialog and opens the app's settings page; the negative
        // button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSettings(activity);
                    }
                }).setNegativeButton(negativeButtonStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create();
        // The dialog is not shown when the activity is finishing, because its window is going
        // away.
        if (!activity.isFinishing()&&!alertDialog.isShowing()){
            alertDialog.show();
        }
    }


    /**
     * 启动当前应用设置页面
     */
    public void startAppSettings(Context context) {
        // A package: URI built from the app's own package name opens this app's detail page in
        // system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public void showCameraStorageWarningDialog(Activity activity) {
        // Sets the camera text before showing, so the dialog does not reuse text from another
        // group.
        initCameraStorageWarningContent();
        showPermissionWarningDialog(activity, title, message, positiveButtonStr, negativeButtonStr);
    }

    public void showStorageWarningDialog(Activity activity) {
        // Sets the storage text before showing, for the same reason as the camera variant.
        initStorageWarningContent();
        showPermissionWarningDialog(activity, title, message, positiveButtonStr, negativeButtonStr);
    }

    private void initCameraStorageWarningContent() {
        // Every group uses the same title and buttons; only the message changes.
        title = "温馨提示";
        message = "请点击设置，进入权限管理，开启相机权限，即可添加图片";
        positiveButtonStr = "设置";
        negativeButtonStr = "取消";
    }

    private void initLocationWarningContent() {
        title = "温馨提示";
        message = "请点击设置，进入权限管理，开启定位权限，即可获取WiFi信息";
        positiveButtonStr = "设置";
        negativeButtonStr = "取消";
    }

    private void initStorageWarningContent() {
        title = "温馨提示";
        message = "请点击设置，进入权限管理，开启读写手机存储权限，即可保存图片";
        positiveButtonStr = "设置";
        negativeButtonStr = "取消";
    }


}
