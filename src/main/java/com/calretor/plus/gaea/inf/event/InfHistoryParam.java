/*
 * Carries one interface run's name, description, SQL, parameters, outcome and failure reason to
 * the history listener.
 */
package com.calretor.plus.gaea.inf.event;

import lombok.Data;

@Data
public class InfHistoryParam {

    private String infName;

    private String infDescription;

    private String sqlSentence;

    private String params;

    /** 0 成功，1 失败 */
    private String executeResult;

    private String failureReason;
}
