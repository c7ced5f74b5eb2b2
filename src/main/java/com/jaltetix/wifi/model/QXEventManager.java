/*
 * Thin static wrapper over the default EventBus: it posts EventEntity objects and registers or
 * unregisters QXEvent subscribers.
 */
package com.jaltetix.wifi.model;

import com.jaltetix.wifi.model.event.EventEntity;
import com.jaltetix.wifi.model.event.QXEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件管理，基于 EventBus
 */
public class QXEventManager {

    public static void post(EventEntity event) {
        EventBus.getDefault().post(event);
    }

    public static void register(QXEvent event) {
        // The check makes repeated register calls harmless, since EventBus throws on a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().register(event);
        }
    }

    public static void unRegister(QXEvent event) {
        // Likewise lets unRegister be called on an object that is not registered.
        if (EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().unregister(event);
        }
    }
}
