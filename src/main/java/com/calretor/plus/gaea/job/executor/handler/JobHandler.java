package com.calretor.plus.gaea.job.executor.handler;

import com.calretor.plus.gaea.job.executor.handler.param.JobInfo;

import java.util.List;

/**
 * 任务处理器
 *
 * @param <P> 参数
 * @param <R> 结果
 */
public interface JobHandler<P, R> {

    void execute(JobInfo jobInfo, P param, List<R> results) throws Exception;
}
