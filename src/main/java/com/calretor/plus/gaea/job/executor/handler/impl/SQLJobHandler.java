/*
 * Runs a stored SQL update statement as a job. Each ${key} placeholder in the source becomes a
 * JDBC "?" marker, and the job parameter for that key is collected in the same order as its bind
 * argument. The affected-row count or the error text goes to the job log and the context's handle
 * message; on failure the handle code is set to 500 and the exception is rethrown.
 */
package com.calretor.plus.gaea.job.executor.handler.impl;

import com.calretor.plus.gaea.job.executor.handler.JobHandler;
import com.calretor.plus.gaea.job.executor.handler.param.JobInfo;
import com.calretor.plus.gaea.job.executor.util.XxlJobContext;
import com.calretor.plus.gaea.job.executor.util.XxlJobHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.PropertyPlaceholderHelper;

public class SQLJobHandler implements JobHandler<Object, Object> {

    private String jobSource;

    /**
     * Version stamp of the SQL source, logged at the start of each run.
     */
    private long jobSourceUpdateTime;

    private JdbcTemplate jdbcTemplate;

    private PropertyPlaceholderHelper helper;

    public SQLJobHandler(JdbcTemplate jdbcTemplate, String jobSource, long jobSourceUpdateTime) {
        this.jobSourceUpdateTime = jobSourceUpdateTime;
        this.jobSource = jobSource;
        this.jdbcTemplate = jdbcTemplate;
        // The final true leaves unresolvable placeholders in place instead of throwing.
        this.helper = new PropertyPlaceholderHelper("${", "}", ":", true);
    }

    public long getJobSourceUpdateTime() {
        return jobSourceUpdateTime;
    }

    @Override
    public void execute(JobInfo jobInfo, Object ignore, List<Object> ignore2) throws Exception {
        XxlJobHelper.log("----------- SQL.version:" + jobSourceUpdateTime + " -----------");
        // Bind ${...} placeholders to the job parameters
        String sql = jobSource;
        List<Object> args = new ArrayList<>();
        // Skips placeholder parsing when the source has no "$".
        if (sql.contains("$")) {
            // The resolver runs once per placeholder, in order of appearance, so argument order
            // matches "?" order. For example, "update t set a=${x} where id=${y}" becomes "update
            // t set a=? where id=?" with args [param x, param y].
            sql = helper.replacePlaceholders(sql, key -> {
                args.add(jobInfo.getJobParam(key));
                return "?";
            });
        }
        XxlJobHelper.log("----------- SQL.source: -----------");
        XxlJobHelper.log(sql);
        try {
            int affectRows = jdbcTemplate.update(sql, args.toArray());
            XxlJobHelper.log("SQLJobHandler update affected {} rows", affectRows);
            XxlJobContext.getXxlJobContext().appendHandleMsg(String.format("affected %s rows", affectRows));
        } catch (Exception e) {
            // Prefers the cause's message, which for a wrapped exception carries the underlying
            // error.
            String errMsg = (e == null) ? "" : (e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            XxlJobHelper.log("SQLJobHandler execute error:" + errMsg);
            XxlJobContext.getXxlJobContext().appendHandleMsg(String.format("execute-err: %s", errMsg));
            XxlJobContext.getXxlJobContext().setHandleCode(500);
            throw e;
        }
    }

}
