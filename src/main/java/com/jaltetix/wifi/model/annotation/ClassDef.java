/*
 * Meta-annotation kept only in source, for use on other annotation types, that lists classes and
 * defaults to an empty array.
 */
package com.jaltetix.wifi.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 类 定义
 */
@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface ClassDef {
    Class [] value() default {};
}
