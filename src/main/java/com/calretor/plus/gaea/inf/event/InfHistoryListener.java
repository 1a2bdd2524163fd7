/*
 * Persists one row to gaea_inf_history for each InfHistoryApplicationEvent published in the Spring
 * context, copying the six fields of the event's InfHistoryParam.
 */
package com.calretor.plus.gaea.inf.event;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 记录接口执行历史
 */
@Component
public class InfHistoryListener {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  @EventListener
  public void onInfHistory(InfHistoryApplicationEvent event) {
    InfHistoryParam ih = event.getInfHistoryParam();
    // The column order in the insert must match the order of the arguments after it; executeResult
    // is stored exactly as given, "0" or "1" per that field's comment.
    jdbcTemplate.update("insert into gaea_inf_history (inf_name, inf_description, sql_sentence, params, execute_result, failure_reason)"
            + " values (?, ?, ?, ?, ?, ?)", ih.getInfName(), ih.getInfDescription(), ih.getSqlSentence(), ih.getParams(),
        ih.getExecuteResult(), ih.getFailureReason());
  }
}
