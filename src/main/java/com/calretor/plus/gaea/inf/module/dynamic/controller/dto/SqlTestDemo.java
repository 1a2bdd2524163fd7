/*
 * Test request holder; Lombok generates accessors for infName, queryParams, customResults,
 * sqlSentence, dynamicCondition and responseParams.
 */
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
}
