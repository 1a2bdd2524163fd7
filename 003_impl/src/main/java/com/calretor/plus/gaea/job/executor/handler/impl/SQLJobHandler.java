package com.calretor.plus.gaea.job.executor.handler.impl;

import com.calretor.plus.gaea.job.executor.handler.JobHandler;
import com.calretor.plus.gaea.job.executor.handler.param.JobInfo;
import com.calretor.plus.gaea.job.executor.util.XxlJobContext;
import com.calretor.plus.gaea.job.executor.util.XxlJobHelper;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.PropertyPlaceholderHelper;

public class SQLJobHandler implements JobHandler<Object, Object> {

    private String jobSource;

    private long jobSourceUpdateTime;

    private JdbcTemplate jdbcTemplate;

    private PropertyPlaceholderHelper helper;

    public SQLJobHandler(JdbcTemplate jdbcTemplate, String jobSource, long jobSourceUpdateTime) {
        this.jobSourceUpdateTime = jobSourceUpdateTime;
        this.jobSource = jobSource;
        this.jdbcTemplate = jdbcTemplate;
        this.helper = new PropertyPlaceholderHelper("${", "}", ":", true);
    }

    public long getJobSourceUpdateTime() {
        return jobSourceUpdateTime;
    }

    @Override
    public void execute(JobInfo jobInfo, Object ignore, List<Object> ignore2) throws Exception {
        XxlJobHelper.log("----------- SQL.version:" + jobSourceUpdateTime + " -----------");
        // Resolve ${...} placeholders from the job parameters
        if (jobSource.contains("$")) {
            jobSource = helper.replacePlaceholders(jobSource, key -> jobInfo.getJobParam(key) + "");
        }
        XxlJobHelper.log("----------- SQL.source: -----------");
        XxlJobHelper.log(jobSource);
        try {
            int affectRows = jdbcTemplate.update(jobSource);
            XxlJobHelper.log("SQLJobHandler update affected {} rows", affectRows);
            XxlJobContext.getXxlJobContext().appendHandleMsg(String.format("affected %s rows", affectRows));
        } catch (Exception e) {
            String errMsg = (e == null) ? "" : (e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            XxlJobHelper.log("SQLJobHandler execute error:" + errMsg);
            XxlJobContext.getXxlJobContext().appendHandleMsg(String.format("execute-err: %s", errMsg));
            XxlJobContext.getXxlJobContext().setHandleCode(500);
            throw e;
        }
    }

}
