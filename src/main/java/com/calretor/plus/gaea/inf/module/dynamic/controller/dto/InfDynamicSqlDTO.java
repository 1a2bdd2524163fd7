/*
 * Request data holder; Lombok generates accessors for infName, JSON queryParams, customResults and
 * appId.
 */
package com.calretor.plus.gaea.inf.module.dynamic.controller.dto;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

@Data
public class InfDynamicSqlDTO {
    private String infName;
    private JSONObject queryParams;
    private String customResults;
    private String appId;
}
