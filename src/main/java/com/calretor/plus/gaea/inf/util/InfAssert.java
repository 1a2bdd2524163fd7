/*
 * Checks arguments and throws an InfException built from the given code and format arguments when
 * a check fails. isTrue throws when its expression is true, so callers pass the condition that
 * must not hold.
 */
package com.calretor.plus.gaea.inf.util;

import com.calretor.plus.gaea.inf.exception.InfException;

/**
 * 参数检查工具类
 *
 */
public class InfAssert {


    /**
     * 参数为空检查
     *
     * @param obj
     * @param message
     */
    public static void notNull(Object obj, String message, Object ...args) {
        if (null == obj) {
            throw InfException.code(message).args(args);
        }
    }

    /**
     * 字符串，非空检查
     *
     * @param string
     * @param message
     */
    public static void notEmpty(String string, String message, Object ...args) {
        // Whitespace-only strings count as empty because the value is trimmed first.
        if (null == string || "".equals(string.trim()))
            throw InfException.code(message).args(args);
    }

    /**
     * 逻辑校验：不能为真
     *
     * @param expression
     * @param message
     */
    public static void isTrue(boolean expression, String message, Object ...args) {
        if (expression) {
            throw InfException.code(message).args(args);
        }
    }
}
