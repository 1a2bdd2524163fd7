/*
 * Authenticates calls to the dynamic execute endpoint using the app id and app secret headers,
 * with the credential check delegated to GaeaInfHepler. Failures are thrown as InfException with a
 * ResEnum code, which InfExceptionHandler turns into an error response.
 */
package com.calretor.plus.gaea.inf.intercepter;

import com.calretor.plus.gaea.inf.constant.InfConstant;
import com.calretor.plus.gaea.inf.constant.ResEnum;
import com.calretor.plus.gaea.inf.exception.InfException;
import com.calretor.plus.gaea.inf.extension.GaeaInfHepler;
import com.calretor.plus.gaea.inf.util.StrUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;

public class AppSecretInterceptor implements HandlerInterceptor {

  public static final String URL = "/custom/dynamic/execute";

  @Autowired
  private GaeaInfHepler gaeaInfHepler;

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

    String requestURI = request.getRequestURI();

    // Requests failing this URI test skip authentication entirely and continue to their handler.
    if (StrUtil.containsIgnoreCase(requestURI, URL)) {
      String appId = request.getHeader(InfConstant.REQUEST_HEADER_APP_ID);
      String appSecret = request.getHeader(InfConstant.REQUEST_HEADER_APP_SECRET);
      // Both headers are checked for blankness first, so the helper never receives a blank value
      // and this case reports inf_2010 rather than inf_5001.
      if (StringUtils.isBlank(appId) || StringUtils.isBlank(appSecret)) {
        throw InfException.code(ResEnum.APP_SECRET_NOT_NULL.getCode());
      }
      // A false result from the helper rejects the request with inf_5001.
      if (!gaeaInfHepler.checkAppIdSecret(appId, appSecret)) {
        throw InfException.code(ResEnum.SECRET_AUTHENTICATED_FAIL.getCode());
      }
    }

    // Rejection is signalled only by exceptions; the method never returns false.
    return true;
  }

}
