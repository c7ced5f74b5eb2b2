package com.jaltetix.wifi.model.event;

/**
 * @description: 事件类型
 */
public enum EventType {

    UNKNOWN(0),         // 未知
    INVALID(-1),        // 无效
    DELETE(1),          // 删除数据
    UPDATE(2),          // 更新数据
    INSERT_LIST(3),     // 插入一组数据
    UPDATE_LIST(4),     // 更新一组数据
    DELETE_ALL(5),      // 删除所有数据
    SUCCEED(6),         // 请求成功
    FAILED(7),          // 请求失败

    /**
     * @description: 网络状况
     */
    NERWORK_STATUS(8),
    ;

    int type;

    EventType(int type){
        this.type = type;
    }

}
