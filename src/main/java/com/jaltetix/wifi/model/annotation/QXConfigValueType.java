/*
 * Field annotation kept at run time, so reflection can read it, that gives a config item's value
 * class and whether its data is cleared on logout (false by default).
 */
package com.jaltetix.wifi.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface QXConfigValueType {

    // 配置项值类型
    Class value();

    /**
     * @description: 登出数据是否清除
     */
    boolean isClearOnLogout() default false;
}
