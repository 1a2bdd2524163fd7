/*
 * Turns each InfException reaching a controller into a ResponseBean with a code and a localized
 * message. MessageSource is tried first with the current request locale. When it has no entry for
 * the code, the ResEnum Chinese text is used instead, with its placeholders filled from the
 * exception arguments.
 */
package com.calretor.plus.gaea.inf.exception;

import com.calretor.plus.gaea.bean.ResponseBean;
import com.calretor.plus.gaea.inf.constant.ResEnum;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 异常捕捉
 *
 */
@Order(1)
@RestControllerAdvice
public class InfExceptionHandler {

  private Logger logger = LoggerFactory.getLogger(getClass());

  @Autowired
  private MessageSource messageSource;


  @ExceptionHandler(InfException.class)
  public ResponseBean infException(InfException exception) {
    String code = exception.getCode();
    // A null or empty code becomes "500", so the response always carries a code and the message
    // lookup has a key.
    if (null == code || "".equals(code)) {
      code = "500";
    }
    String message = exception.getMessage();
    // ~国际化
    try {
      // When a message is found, MessageSource applies the arguments itself, so no further
      // formatting happens on this path.
      message = messageSource.getMessage(code, exception.getArgs(), LocaleContextHolder.getLocale());
    } catch (NoSuchMessageException e) {
      // The fallback order is the ResEnum text for the code, then the exception's own message.
      String msg = ResEnum.getMsg(code);
      if (msg != null) {
        message = msg;
      }
      if (null != message && !"".equals(message)) {
        Object[] args = exception.getArgs();
        if (args != null && args.length > 0) {
          // For example, INF_NOT_EXIST with args ["orders"] formats to 接口【orders】不存在. Without
          // args, the template is returned unformatted.
          message = MessageFormat.format(message, args);
        }
      }
    }

    return ResponseBean.builder().code(code).message(message).build();
  }

}
