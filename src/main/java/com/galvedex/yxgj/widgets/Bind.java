/*
 * Marks a view field with the layout id to look up; runtime retention on fields lets it be read by
 * reflection.
 */
package com.galvedex.yxgj.widgets;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View注解
 * <p/>
 * 使用方式: @Bind(id = R.id.btn_welcome)，会自动查找
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface Bind {
    int id();
}
