/*
 * Declares a runtime-retained annotation for types and fields, with a required string array and a
 * strategy array that defaults to "default".
 */
package com.jaldarix.core.serial.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SerialIgnore {
	String[] value();
	String[] strategy() default{"default"};
}
