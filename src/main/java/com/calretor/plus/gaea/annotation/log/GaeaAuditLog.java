package com.calretor.plus.gaea.annotation.log;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 审计日志：被标注方法的每次调用推送给 GaeaAuditLogHandler
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GaeaAuditLog {

    /**
     * 操作名称
     */
    String value() default "";
}
