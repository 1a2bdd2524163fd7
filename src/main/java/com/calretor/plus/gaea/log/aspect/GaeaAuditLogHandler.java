package com.calretor.plus.gaea.log.aspect;

import com.calretor.plus.gaea.annotation.log.GaeaAuditLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler
 *
 */
public interface GaeaAuditLogHandler {
    /**
     * push 日志
     * @param topic
     * @param message
     */
    public void push(String topic, Object message);

    /**
     * 初始化日志信息
     * @param httpServletRequest
     * @param operLog
     * @param result
     * @param throwable
     * @param gaeaAuditLog
     * @param httpServletResponse
     */
    default public void initLogInfo(HttpServletRequest httpServletRequest, LogOperation operLog, Object result, Exception throwable, GaeaAuditLog gaeaAuditLog, HttpServletResponse httpServletResponse){

    }
}
