/*
 * EventBus subscriber base: onMessage takes each posted EventEntity on the main thread and hands
 * it to the subclass's onReceived.
 */
package com.jaltetix.wifi.model.event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class QXEvent {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventEntity eventEntity){
        onReceived(eventEntity);
    }

    public abstract void onReceived(EventEntity eventEntity);
}
