/*
 * Shared constants for the dynamic SQL interface module: SQL-parsing regexes, the authentication
 * header names, and the JSON keys used to describe request and response parameters.
 */
package com.calretor.plus.gaea.inf.constant;

import java.util.regex.Pattern;

/**
 * Interface fields are implicitly public static final. With PREPARED_SQL_PATTERN, for example,
 * "where id = #{userId}" yields group 1 "userId", and "id in #{ids}" also matches
 * PREPARED_IN_SQL_PATTERN with group "ids".
 */
public interface InfConstant {

  /**
   * 参数SQL正则（sql中的#{xxx}，获取xxx）
   */
  Pattern PREPARED_SQL_PATTERN = Pattern.compile("\\#\\{(\\w*)\\}");
  /**
   * in非绑定参数正则 [in #{xxx} ]
   */
  Pattern PREPARED_IN_SQL_PATTERN = Pattern.compile("in\\s*\\#\\{(\\w*)\\}");

  /**
   * 自定义返回字段正则：逗号分隔的字段名，可带别名（col、t.col、col as alias、*）
   */
  Pattern CUSTOM_RESULTS_PATTERN = Pattern.compile("\\s*[\\w.*]+(\\s+(as\\s+)?\\w+)?\\s*(,\\s*[\\w.*]+(\\s+(as\\s+)?\\w+)?\\s*)*",
      Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);

  String DYNAMIC_SQL_KEY = "dynamicSql";

  /**
   * 匹配sql中的数据库名称
   */
  Pattern PATTERN_DATABASE_NAME = Pattern.compile("(from|join)[\\s]*(\\S*)\\.\\S*[\\s]");

  String REQUEST_HEADER_INF_NAME = "Inf-Name";

  /**
   * AppSecretInterceptor rejects execute calls where either this header or the secret header is
   * blank.
   */
  String REQUEST_HEADER_APP_ID = "Inf-App-Id";

  String REQUEST_HEADER_APP_SECRET = "Inf-App-Secret";

  /**
   * 动态sql 请求参数入参名称
   */
  String REQUEST_PARAM_KEY_NAME = "paramName";

  /**
   * Requests describe parameters with paramName, dataType and desc, while responses use name, type
   * and description, so mapping code must keep each pair matched.
   */
  String RESPONSE_PARAM_KEY_NAME = "name";
  /**
   * 动态sql 请求参数入参类型
   */
  String REQUEST_PARAM_KEY_TYPE = "dataType";

  String RESPONSE_PARAM_KEY_TYPE = "type";

  String PARAM_KEY_MAP = "map";

  String RESPONSE_PARAM_KEY_DESC = "description";

  String REQUEST_PARAM_KEY_DESC = "desc";

  String PARAM_KEY_REQUIRE = "require";

  String PARAM_KEY_CHILDREN = "children";

  /**
   * 执行接口传输参数
   */
  String EXECUTE_SQL_PARAM_INFNAME = "infName";
  String EXECUTE_SQL_PARAM_QUERYPARAM = "queryParams";

}
