/*
 * Handles POST job/run. It binds a fresh XxlJobContext to the request thread, runs the job's SQL
 * through a new SQLJobHandler, and answers with the context's handle code as text and its message.
 */
package com.calretor.plus.gaea.job.executor.controller;

import com.calretor.plus.gaea.bean.ResponseBean;
import com.calretor.plus.gaea.job.executor.handler.impl.SQLJobHandler;
import com.calretor.plus.gaea.job.executor.handler.param.JobInfo;
import com.calretor.plus.gaea.job.executor.util.XxlJobContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 执行器触发入口：调度中心（不在本程序内）按此触发任务
 */
@RestController
@RequestMapping("job")
public class JobExecutorController {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @PostMapping("run")
    public ResponseBean run(@RequestBody JobInfo jobInfo) {
        XxlJobContext context = new XxlJobContext();
        // Bound before execute, so the handler's code and message land in this instance; the local
        // variable can still read them after the slot is cleared below.
        XxlJobContext.setXxlJobContext(context);
        try {
            new SQLJobHandler(jdbcTemplate, jobInfo.getJobSource(), jobInfo.getJobSourceUpdateTime()).execute(jobInfo, null, null);
        } catch (Exception e) {
            // SQLJobHandler 已写入 handleMsg；未及写入 handleCode 的异常同样算失败
            context.setHandleCode(500);
        } finally {
            // Clears the slot so that a later request served by the same thread never sees this
            // job's context.
            XxlJobContext.setXxlJobContext(null);
        }
        // A run that never changes the code keeps the default 200 and answers "200"; a caught
        // exception answers "500".
        return ResponseBean.builder().code(String.valueOf(context.getHandleCode())).message(context.getHandleMsg()).build();
    }
}
