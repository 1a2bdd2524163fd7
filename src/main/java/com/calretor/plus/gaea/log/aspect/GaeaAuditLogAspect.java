/*
 * Wraps every method annotated with GaeaAuditLog. It runs the method, then in a finally block
 * builds a LogOperation from the annotation value, the current HTTP request if there is one, the
 * arguments, and the result or exception, and hands it to each GaeaAuditLogHandler bean. The
 * method's own value or exception reaches the caller unchanged. When no handler bean exists, no
 * record is built.
 */
package com.calretor.plus.gaea.log.aspect;

import com.alibaba.fastjson.JSON;
import com.calretor.plus.gaea.annotation.log.GaeaAuditLog;

import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 审计日志切面：把标注 GaeaAuditLog 的方法调用推送给应用提供的每个 GaeaAuditLogHandler
 */
@Aspect
@Component
public class GaeaAuditLogAspect {

    /**
     * Stays null when the context has no handler bean, because injection is optional.
     */
    @Autowired(required = false)
    private List<GaeaAuditLogHandler> handlers;

    /**
     * Topic passed to every handler; it is read from the property gaea.audit-log.topic and
     * defaults to gaea-audit-log.
     */
    @Value("${gaea.audit-log.topic:gaea-audit-log}")
    private String topic;

    /**
     * The pointcut binds the annotation instance to the gaeaAuditLog parameter by name, so its
     * value is available for the record.
     */
    @Around("@annotation(gaeaAuditLog)")
    public Object around(ProceedingJoinPoint joinPoint, GaeaAuditLog gaeaAuditLog) throws Throwable {
        Object result = null;
        Exception exception = null;
        try {
            // Assigned before returning so that the finally block can record the value.
            result = joinPoint.proceed();
            return result;
        } catch (Exception e) {
            exception = e;
            throw e;
        } finally {
            if (handlers != null) {
                push(joinPoint, gaeaAuditLog, result, exception);
            }
        }
    }

    private void push(ProceedingJoinPoint joinPoint, GaeaAuditLog gaeaAuditLog, Object result, Exception exception) {
        // Null when the call happens outside a servlet request, such as a direct bean call; URL
        // and method then stay unset.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes == null ? null : attributes.getRequest();
        HttpServletResponse response = attributes == null ? null : attributes.getResponse();
        LogOperation operLog = new LogOperation();
        operLog.setOperation(gaeaAuditLog.value());
        if (request != null) {
            operLog.setRequestUrl(request.getRequestURI());
            operLog.setRequestMethod(request.getMethod());
        }
        // 请求、响应对象不序列化
        operLog.setRequestParam(JSON.toJSONString(Arrays.stream(joinPoint.getArgs())
                .filter(arg -> !(arg instanceof ServletRequest || arg instanceof ServletResponse)).toArray()));
        operLog.setResponseParam(JSON.toJSONString(result));
        if (exception != null) {
            operLog.setErrorMsg(exception.getMessage());
        }
        // Every handler receives the same operLog instance, and initLogInfo runs just before that
        // handler's push.
        for (GaeaAuditLogHandler handler : handlers) {
            handler.initLogInfo(request, operLog, result, exception, gaeaAuditLog, response);
            handler.push(topic, operLog);
        }
    }
}
