/*
 * Runs one-shot location requests through an AMapLocationClient and fans each result out to the
 * registered QXLocationListeners. startLocation posts a delayed message to a Handler, and the
 * Handler calls doLocation, which creates the client if needed and starts it.
 * MyAMapLocationListener receives the updates, stops the client on the first non-null one, and on
 * success turns it into a LocationEntity. That entity is stored in memory and in the cache for
 * seven days before listeners are notified. Error codes are mapped to LocationErrorCode and
 * delivered through onError, while init and getLastLocationInfo reload the cached location.
 */
package com.jaltetix.wifi.model;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.utils.QXLogUtils;

import java.util.ArrayList;

public class QXLocationManager {

    private static final String TAG = "QXLocationManager";

    private static QXLocationManager mInstance=null;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationListener mAMapLocationListener = new MyAMapLocationListener();
    private AMapLocationClientOption mLocationOption = null;
    /**
     * The update interval passed to the client, in milliseconds: 2000 ms between updates while it
     * runs.
     */
    private int mSpanTime=2000;
    /**
     * Counts the null updates since the last start. doLocation and stopLocation reset it to 0.
     */
    private int count=0;

    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, or seven days. This is below the int maximum of
     * 2,147,483,647, so the int arithmetic does not overflow before the value widens to long.
     */
    private static final long MAX_LOCATION_CACHETIME = 7 * 24 * 3600 * 1000;

    private static final int MSG_REQUEST_LOCATION = 1;
    public static QXLocationManager getInstance(){
        if(mInstance==null){
            mInstance=new QXLocationManager();
        }
        return mInstance;
    }

    private LocationEntity mLocationEntity;
    private QXLocationManager(){
    }

    private void doLocation(){
        QXLogUtils.d(TAG,"doLocation");
        // The client is created once and reused. The option and listener are attached only when it
        // is first created.
        if(mLocationClient==null){
            mLocationClient=new AMapLocationClient(QXApplication.getInstance());
            mLocationClient.setLocationOption(initLocationClientOption());
            mLocationClient.setLocationListener(mAMapLocationListener);
        }
        // Stopping a running client first means every call restarts the request from scratch.
        if (mLocationClient.isStarted()){
            mLocationClient.stopLocation();
        }
        mLocationClient.startLocation();
        count = 0;
    }

    private AMapLocationClientOption initLocationClientOption(){
        QXLogUtils.i(TAG,"initLocationClientOption()");
       mLocationOption = new AMapLocationClientOption();
       mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
       mLocationOption.setInterval(mSpanTime);
       // Address lookup is enabled so that parseLocation receives city, district and street fields
       // along with the coordinates.
       mLocationOption.setNeedAddress(true);
       mLocationOption.setWifiActiveScan(false);
       mLocationOption.setMockEnable(false);
       return mLocationOption;
    }

    /**
     * Copies the address fields, coordinates and fix time into a new entity. It never returns
     * null.
     */
    private LocationEntity parseLocation(AMapLocation aMapLocation){
        LocationEntity entity = new LocationEntity();
        entity.setAdCode(aMapLocation.getAdCode());
        entity.setCountry(aMapLocation.getCountry());
        entity.setProvince(aMapLocation.getProvince());
        entity.setCityCode(aMapLocation.getCityCode());
        entity.setCity(aMapLocation.getCity());
        entity.setDistrict(aMapLocation.getDistrict());
        entity.setStreet(aMapLocation.getStreet());
        entity.setStreetNum(aMapLocation.getStreetNum());
        entity.setBuildingId(aMapLocation.getBuildingId());
        entity.setFloor(aMapLocation.getFloor());
        entity.setAddress(aMapLocation.getAddress());
        entity.setLatitude(aMapLocation.getLatitude());
        entity.setLongitude(aMapLocation.getLongitude());
        entity.setLocationTime(aMapLocation.getTime());

        return entity;
    }

    /**
     * A Handler built with no looper binds to the creating thread's looper. The first getInstance
     * call must therefore come from a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_LOCATION) {
                doLocation();
            }
        }
    };

    /**
     * Fills the in-memory entity from the cache, using the same lookup as getLastLocationInfo, so
     * the getters have a value before any new fix arrives.
     */
    public void init(){
        QXLogUtils.i(TAG,"init()");

        // 读取本地的定位信息
        mLocationEntity = QXCacheDataManager.getInstance().findFirst(LocationEntity.class,"");

    }

    /**
     * Any pending request is removed and a new one is posted 500 ms later, so repeated calls
     * within that window collapse into a single doLocation.
     */
    public void startLocation(){
        QXLogUtils.d(TAG,"startLocation");
        if (mHandler.hasMessages(MSG_REQUEST_LOCATION))
            mHandler.removeMessages(MSG_REQUEST_LOCATION);
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_LOCATION, 500);
    }

    /**
     * Precondition: a request has already run, because the client only exists once doLocation has
     * created it.
     */
    public void stopLocation(){
        count = 0;
        mLocationClient.stopLocation();
    }

    /**
     * Unlike the ad-code and city getters, this falls back to the cache when nothing is held in
     * memory.
     */
    public LocationEntity getLastLocationInfo(){
        if(mLocationEntity != null) {
            return mLocationEntity;
        }

        mLocationEntity = QXCacheDataManager.getInstance().findFirst(LocationEntity.class,"");

        return mLocationEntity;
    }

    /**
     * Reads only the in-memory entity, and returns an empty string when neither init nor a fix has
     * filled it.
     */
    public String getLastLocationAdCode(){
        if(mLocationEntity != null){
            return mLocationEntity.getAdCode();
        }
        return "";
    }

    public String getLastLocationAdCode(String defaultAdcode){
        if(mLocationEntity != null){
            return mLocationEntity.getAdCode();
        }
        return defaultAdcode;
    }

    public String getLastLocationCityName(){
        if(mLocationEntity != null){
            return mLocationEntity.getCity();
        }
        return "";
    }



    public enum LocationErrorCode{
        UNKNOWN(-1),

        SUCCESS(0),//定位成功

        PARAMS_NULL(1),//参数为null

        LOCATION_FAIL_NO_BASE_STATION(2),

        GET_PARAMS_NULL(3),//获取参数为null

        NETWORK_FAIL(4),

        RESULT_PARSER_FAIL(5),


        RESULT_FAIL(6),

        KEY_FAIL(7),

        ANDROID_EXCEPTION(8),

        LOCATION_INIT_EXCEPTION(9),

        LOCATION_START_FAIL(10),

        LOCATION_BASE_STATION_ERROR(11),

        LESS_PERMISSION(12);

        /**
         * Compared against the client's integer error code to detect success.
         */
        int value;

        LocationErrorCode(int value){
            this.value = value;
        }

        /**
         * Maps the values 0 to 12 to the constants with the same value. Any other value, for
         * example 13 or -1, maps to UNKNOWN.
         */
        public static LocationErrorCode getCode(int value){
            switch (value){
                case 0:
                    return SUCCESS;
                case 1:
                    return PARAMS_NULL;
                case 2:
                    return LOCATION_FAIL_NO_BASE_STATION;
                case 3:
                    return GET_PARAMS_NULL;
                case 4:
                    return NETWORK_FAIL;
                case 5:
                    return RESULT_PARSER_FAIL;
                case 6:
                    return RESULT_FAIL;
                case 7:
                    return KEY_FAIL;
                case 8:
                    return ANDROID_EXCEPTION;
                case 9:
                    return LOCATION_INIT_EXCEPTION;
                case 10:
                    return LOCATION_START_FAIL;
                case 11:
                    return LOCATION_BASE_STATION_ERROR;
                case 12:
                    return LESS_PERMISSION;
            }
            return UNKNOWN;
        }
    }

    /**
     * Detaches the client's listener and destroys the client. The registered QXLocationListeners
     * stay in the list.
     */
    public void onDestroy(){
        QXLogUtils.i(TAG,"onDestroy()");

        if(mLocationClient != null){
            if(mAMapLocationListener != null){
                mLocationClient.unRegisterLocationListener(mAMapLocationListener);
            }
            mLocationClient.onDestroy();
        }

    }

    //QXLocationManager的监听定义
    public interface QXLocationListener{
         void onReceiveLocation(LocationEntity locationEntity);

         void onError(LocationErrorCode errorCode);
    }

    private ArrayList<QXLocationListener> mLocationListenerList = new ArrayList<>();

    public void registerLocationListener(QXLocationListener listener) {
        QXLogUtils.i(TAG, "registerLocationListener() " + listener);
        if (mLocationListenerList == null) {
            mLocationListenerList = new ArrayList<>();
        }
        // contains compares with equals, so registering the same listener twice still notifies it
        // only once.
        if (!mLocationListenerList.contains(listener)) {
            mLocationListenerList.add(listener);
        }
    }

    public void unRegisterLocationListener(QXLocationListener listener) {
        QXLogUtils.i(TAG, "unRegisterLocationListener() " + listener);
        if (mLocationListenerList == null) {
            return;
        }
        if (!mLocationListenerList.contains(listener)) {
            return;
        }
        mLocationListenerList.remove(listener);

    }

    /**
     * Listeners run one after another on the thread that calls this method, and null entries are
     * skipped.
     */
    public void onLocationReceiveSucceed(LocationEntity locationEntity) {
        QXLogUtils.i(TAG, "onLocationReceiveSucceed() ");

        if (mLocationListenerList != null && mLocationListenerList.size() > 0) {
           // A copy is walked, so a listener may unregister itself in its callback.
           for(QXLocationListener listener : new ArrayList<>(mLocationListenerList)){
               if(listener == null){
                   continue;
               }
               listener.onReceiveLocation(locationEntity);
           }
        }

    }

    public void onLocationReceiveError(LocationErrorCode errorCode) {
        QXLogUtils.i(TAG, "onLocationReceiveError() " + errorCode.toString());
        if (mLocationListenerList != null && mLocationListenerList.size() > 0) {
            // As in onLocationReceiveSucceed, a copy of the list is walked, so a listener may
            // unregister itself inside onError.
            for (QXLocationListener listener : new ArrayList<>(mLocationListenerList)) {
                if (listener == null) {
                    continue;
                }
                listener.onError(errorCode);
            }
        }
    }

    private class MyAMapLocationListener implements AMapLocationListener{

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            QXLogUtils.d(TAG,"onLocationChanged");
            // Null updates are ignored while count is at most 20. The 1st to 21st nulls only
            // increment count, taking it from 0 to 21. The 22nd null falls through, stops the
            // client and returns.
            if (aMapLocation == null && count<=20){
                count++;
                QXLogUtils.i(TAG, "location failed ,retry : " + count);
                return;
            }
             // Every update reaching here ends the request, whether it is a success, an error, or
             // the null after the retries run out.
             QXLogUtils.i(TAG, "location succeed, stop location.");
             stopLocation();
            if(aMapLocation == null){
                QXLogUtils.i(TAG, "location is null.");
                return;
            }
            int errorCode = aMapLocation.getErrorCode();
            // Error code 0 means success and is compared directly with the value of SUCCESS.
            if(LocationErrorCode.SUCCESS.value == aMapLocation.getErrorCode()){
                QXLogUtils.i(TAG,"onLocationChanged() succeed ! "+aMapLocation);
                LocationEntity locationEntity = parseLocation(aMapLocation);
                // A successful fix that fails isEffective is dropped: nothing is cached, the
                // stored entity is kept, and no listener is called.
                if (locationEntity != null && locationEntity.isEffective()) {
                    mLocationEntity = locationEntity;
                    //缓存定位数据
                    QXCacheDataManager.getInstance().saveOrUpdate(LocationEntity.class,"", MAX_LOCATION_CACHETIME, new LocationEntity[]{mLocationEntity});
                    onLocationReceiveSucceed(mLocationEntity);
                }
            }else {
                QXLogUtils.i(TAG,"onLocationChanged() failed ! "+aMapLocation.getErrorInfo());
                // The client's error number goes through getCode, so codes outside 0 to 12 reach
                // listeners as UNKNOWN.
                onLocationReceiveError(LocationErrorCode.getCode(errorCode));
            }
        }
    }
}
