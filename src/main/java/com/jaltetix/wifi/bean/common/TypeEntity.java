/*
 * Serializable type record for a channel or a result row, with an integer id, a name and an extra
 * attribute, all settable.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

/**
 * 类型（频道、结果列表的行）：id、名称与附加属性
 */
public class TypeEntity implements Serializable {
    /**
     * Stays 0 until setTypeId is called.
     */
    private int typeId;
    /**
     * Name and attribute start as empty strings rather than null, so a fresh instance prints '' in
     * toString; the setters can still store null.
     */
    private String typeName = "";
    private String attr = "";

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    @Override
    public String toString() {
        return "TypeEntity{" +
                "typeId=" + typeId +
                ", typeName='" + typeName + '\'' +
                ", attr='" + attr + '\'' +
                '}';
    }
}
