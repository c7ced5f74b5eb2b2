/*
 * Builds the API base address once, from QXHostManager's host followed by "/v1/".
 */
package com.jaltetix.wifi.model;

/**
 * 文件名：QXApiManager<br/>
 * 描述：Wifi助手中的接口地址都统一起来
 */

public interface QXApiManager {
    String HOST = QXHostManager.getInstance().getHost() + "/v1/";//主机地址
}
