/*
 * Unchecked exception carrying a code, which also serves as its message, plus optional message
 * arguments; it is built fluently as InfException.code(c).args(a, b).
 */
package com.calretor.plus.gaea.inf.exception;

/**
 * 接口异常，code 对应 ResEnum 或国际化消息
 */
public class InfException extends RuntimeException {

  private final String code;

  private Object[] args;

  private InfException(String code) {
    super(code);
    this.code = code;
  }

  public static InfException code(String code) {
    return new InfException(code);
  }

  /**
   * Replaces any earlier arguments and returns this same instance, so it can be chained after
   * code().
   */
  public InfException args(Object... args) {
    this.args = args;
    return this;
  }

  public String getCode() {
    return code;
  }

  public Object[] getArgs() {
    return args;
  }
}
