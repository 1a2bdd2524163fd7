/*
 * Payload of one trigger: job id, SQL text, the SQL's update time, and named parameters.
 */
package com.calretor.plus.gaea.job.executor.handler.param;

import java.util.Map;

import lombok.Data;

/**
 * 一次任务触发
 */
@Data
public class JobInfo {

    private Long jobId;

    /** 任务源码，SQL 任务即 SQL 语句 */
    private String jobSource;

    private long jobSourceUpdateTime;

    private Map<String, Object> jobParams;

    /**
     * Yields null instead of throwing when no parameter map was sent.
     */
    public Object getJobParam(String key) {
        return jobParams == null ? null : jobParams.get(key);
    }
}
