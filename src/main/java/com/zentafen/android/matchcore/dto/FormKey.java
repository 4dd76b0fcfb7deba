/*
 * Field annotation carrying one required string key; RUNTIME retention keeps it readable through
 * reflection.
 */
package com.zentafen.android.matchcore.dto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FormKey {	 
    String value(); 
}
