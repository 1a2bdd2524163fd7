/*
 * REST endpoints under custom/dynamic that pass JSON bodies to DynamicService and wrap each result
 * as ResponseBean data. Only execute is covered by AppSecretInterceptor, because the interceptor
 * is registered for that path alone.
 */
package com.calretor.plus.gaea.inf.module.dynamic.controller;

import com.calretor.plus.gaea.bean.ResponseBean;
import com.calretor.plus.gaea.inf.constant.InfConstant;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.InfDynamicSqlDTO;
import com.calretor.plus.gaea.inf.module.dynamic.controller.dto.SqlTestDemo;
import com.calretor.plus.gaea.inf.module.dynamic.service.DynamicService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("custom/dynamic")
public class DynamicController {

  @Autowired
  private DynamicService dynamicService;

  @PostMapping("run/test")
  public ResponseBean runTest(@RequestBody InfDynamicSqlDTO dynamicSqlDto) {
    // Not behind the app secret check, and no app id is set on the DTO.
    return ResponseBean.builder().data(dynamicService.runTest(dynamicSqlDto)).build();
  }

  @PostMapping("execute")
  public ResponseBean execute(HttpServletRequest request, @RequestBody InfDynamicSqlDTO dynamicSqlDto) {
    // The interceptor has already required this header to be non-blank. Copying it into the DTO
    // lets the service know the caller, and it overwrites any appId sent in the body.
    String appId = request.getHeader(InfConstant.REQUEST_HEADER_APP_ID);
    dynamicSqlDto.setAppId(appId);
    return ResponseBean.builder().data(dynamicService.execute(dynamicSqlDto)).build();
  }

  @PostMapping("testDemo")
  public ResponseBean testDemo(@RequestBody SqlTestDemo sqlTestDemo) {
    // Takes a separate SqlTestDemo body and, like runTest, has no header authentication.
    return ResponseBean.builder().data(dynamicService.testDemo(sqlTestDemo)).build();
  }

}
