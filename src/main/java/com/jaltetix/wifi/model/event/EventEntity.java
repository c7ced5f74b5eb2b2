/*
 * Generic event payload sent through QXEventManager: a data class and an EventType fixed at
 * construction, plus optional data set afterwards.
 */
package com.jaltetix.wifi.model.event;

/**
 * 事件：数据的类、事件类型与可选的数据
 */
public class EventEntity<T> {
    /**
     * Class token for T; nothing here checks that data is an instance of it beyond the generic
     * type.
     */
    private Class<T> cls;
    private EventType type;
    private T data;

    public EventEntity(Class<T> cls, EventType type) {
        this.cls = cls;
        this.type = type;
    }

    public Class<T> getCls() {
        return cls;
    }

    public EventType getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * 有类与类型的事件才有效，数据可以为空
     */
    public boolean isEffective() {
        // Only cls and type count: new EventEntity<>(null, t) is not effective even when data is
        // set.
        return cls != null && type != null;
    }

    @Override
    public String toString() {
        return "EventEntity{" +
                "cls=" + cls +
                ", type=" + type +
                ", data=" + data +
                '}';
    }
}
