/*
 * Stand-in for Realm's @PrimaryKey annotation (io.realm). The served Realm needs native code and a
 * bytecode transformer that a JVM host lacks; see README.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
