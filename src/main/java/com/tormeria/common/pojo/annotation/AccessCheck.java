/*
 * A marker retained at runtime for a class or method. value has no default, so each use must name
 * ACCESS_TOKEN_API or OPEN_API.
 */
package com.tormeria.common.pojo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口访问权限标记
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AccessCheck {

    PermissionType value();

    enum PermissionType {
        ACCESS_TOKEN_API, OPEN_API
    }
}
