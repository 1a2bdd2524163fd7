package com.calretor.plus.gaea.inf.module.dynamic.controller.dto;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class SqlTestDemo {
    private String infName;
    private JSONObject queryParams;

    private String customResults;

    private String sqlSentence;

    private String dynamicCondition;

    private String responseParams;

    public String getInfName() {
        return infName;
    }

    public JSONObject getQueryParams() {
        return queryParams;
    }

    public String getCustomResults() {
        return customResults;
    }

    public String getSqlSentence() {
        return sqlSentence;
    }

    public String getDynamicCondition() {
        return dynamicCondition;
    }

    public String getResponseParams() {
        return responseParams;
    }

    public void setInfName(String infName) {
        this.infName = infName;
    }

    public void setQueryParams(JSONObject queryParams) {
        this.queryParams = queryParams;
    }

    public void setCustomResults(String customResults) {
        this.customResults = customResults;
    }

    public void setSqlSentence(String sqlSentence) {
        this.sqlSentence = sqlSentence;
    }

    public void setDynamicCondition(String dynamicCondition) {
        this.dynamicCondition = dynamicCondition;
    }

    public void setResponseParams(String responseParams) {
        this.responseParams = responseParams;
    }
}
