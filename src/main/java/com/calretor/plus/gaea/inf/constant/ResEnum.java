/*
 * Error catalog that pairs each inf code with a Chinese and an English message template. The
 * {0}/{1} placeholders are filled by MessageFormat in InfExceptionHandler when MessageSource has
 * no entry for the code.
 */
package com.calretor.plus.gaea.inf.constant;

import java.util.stream.Stream;

public enum ResEnum {

  /**
   * inf
   */
  APP_SECRET_NOT_NULL("inf_2010", "请求秘钥不能为空", "App secret cannot be empty"),
  SECRET_AUTHENTICATED_FAIL("inf_5001", "秘钥校验失败", "App secret verification failed"),
  JSON_FORMAT_ERROR("inf_5002", "请求参数不是JSON格式", "The request parameter is not in JSON format"),
  INF_NOT_EXIST("inf_5004", "接口【{0}】不存在", "Interface [{0}] does not exist"),
  CUSTOM_RESULTS_ERROR("inf_5005", "返回字段【{0}】不合法", "Custom results [{0}] are invalid"),
  EXECUTE_SQL_ERROR("inf_5003", "执行SQL失败,SQL：【{0}】.错误详情：【{1}】", "Execute sql error. SQL：【{0}】.Error detail：【{1}】"),;


  private String code;
  private String cnMsg;
  private String enMsg;

  ResEnum(String code, String cnMsg, String enMsg) {
    this.code = code;
    this.cnMsg = cnMsg;
    this.enMsg = enMsg;
  }

  public static String getMsg(String code) {
    // Linear scan that returns the first constant whose code matches. A null or unknown code
    // matches nothing and yields null.
    ResEnum resEnum = Stream.of(ResEnum.values()).filter(value -> value.getCode().equals(code)).findFirst().orElse(null);
    if (resEnum != null) {
      // Only the Chinese text is returned; the English message is not used by this lookup.
      return resEnum.getCnMsg();
    }
    // A null result tells InfExceptionHandler to keep the exception's own message.
    return null;
  }

  public String getCode() {
    return code;
  }

  public String getCnMsg() {
    return cnMsg;
  }

  public String getEnMsg() {
    return enMsg;
  }

}
