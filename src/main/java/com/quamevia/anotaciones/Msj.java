/*
 * Marks a field with a runtime-retained annotation that has no members, so reflection can detect
 * it.
 */
package com.quamevia.anotaciones;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Msj {
}
