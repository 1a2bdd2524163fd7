/*
 * One audit record filled by GaeaAuditLogAspect: operation name, request URL and method, argument
 * and result JSON, and error message.
 */
package com.calretor.plus.gaea.log.aspect;

import lombok.Data;

/**
 * 审计日志记录
 */
@Data
public class LogOperation {

    /** 操作名称 */
    private String operation;

    private String requestUrl;

    private String requestMethod;

    /** 入参 JSON */
    private String requestParam;

    /** 返回值 JSON */
    private String responseParam;

    private String errorMsg;
}
