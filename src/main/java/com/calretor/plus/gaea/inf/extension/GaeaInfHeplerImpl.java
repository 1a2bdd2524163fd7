/*
 * Reads interface definitions from gaea_inf and app secrets from gaea_inf_app through
 * JdbcTemplate. Both check methods fill the passed CheckInfDTO with the stored description and
 * with a SqlModel built from sql_sentence and dynamic_condition, then return that same instance.
 * postProcessRunTest writes a response example back to the definition row.
 */
package com.calretor.plus.gaea.inf.extension;

import com.calretor.plus.gaea.inf.constant.ResEnum;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.SqlModel;
import com.calretor.plus.gaea.inf.module.dynamic.entity.CheckInfDTO;
import com.calretor.plus.gaea.inf.util.InfAssert;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 接口定义（gaea_inf）与应用秘钥（gaea_inf_app）存于本库
 */
@Component
public class GaeaInfHeplerImpl implements GaeaInfHepler {

  @Autowired
  private JdbcTemplate jdbcTemplate;

  @Override
  public String getAppSecret(String appId) {
    // queryForList yields an empty list instead of throwing when no row matches, so an unknown
    // appId maps to null.
    List<String> secrets = jdbcTemplate.queryForList("select app_secret from gaea_inf_app where app_id = ?", String.class, appId);
    return secrets.isEmpty() ? null : secrets.get(0);
  }

  @Override
  public CheckInfDTO checkInfExecute(CheckInfDTO checkInfDTO) {
    return checkInfTest(checkInfDTO);
  }

  @Override
  public CheckInfDTO checkInfTest(CheckInfDTO checkInfDTO) {
    List<Map<String, Object>> infs = jdbcTemplate.queryForList(
            "select inf_description, sql_sentence, dynamic_condition from gaea_inf where inf_name = ?", checkInfDTO.getInfName());
    InfAssert.isTrue(infs.isEmpty(), ResEnum.INF_NOT_EXIST.getCode(), checkInfDTO.getInfName());
    // Only the first row is read when several share the name; the assertion above reports a
    // missing name with INF_NOT_EXIST and the name as its message argument.
    Map<String, Object> inf = infs.get(0);
    checkInfDTO.setInfDescription((String) inf.get("inf_description"));
    checkInfDTO.setSqlModel(new SqlModel((String) inf.get("sql_sentence"), (String) inf.get("dynamic_condition")));
    return checkInfDTO;
  }

  @Override
  public void postProcessRunTest(String infName, Supplier<String> responseExample) {
    // The supplier is invoked only here, once per call.
    jdbcTemplate.update("update gaea_inf set response_example = ? where inf_name = ?", responseExample.get(), infName);
  }

  @Override
  public boolean checkAppIdSecret(String appId, String secret) {
    // An unknown appId yields a null stored secret, so the result is false; secret itself must not
    // be null, because equals is called on it.
    return secret.equals(getAppSecret(appId));
  }
}
