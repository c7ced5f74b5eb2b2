/*
 * Stand-in for the ad SDK's com.qq.e.comm.util.AdError. See GDTADManager.
 */
package com.qq.e.comm.util;

public class AdError {
    public static final AdError NOT_INITIALIZED = new AdError(2003, "SDK not initialized");
    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
