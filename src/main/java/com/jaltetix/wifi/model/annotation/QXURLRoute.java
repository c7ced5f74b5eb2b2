/*
 * Method annotation kept at run time that carries one required route string, readable through
 * reflection.
 */
package com.jaltetix.wifi.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: URL 路由
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface QXURLRoute {

    String value();

}
