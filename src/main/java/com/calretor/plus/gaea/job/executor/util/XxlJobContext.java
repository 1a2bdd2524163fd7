/*
 * Holds one job run's result code and message, bound per thread through a static ThreadLocal so
 * that code on that thread can reach it via getXxlJobContext.
 */
package com.calretor.plus.gaea.job.executor.util;

/**
 * 当前线程上运行任务的上下文
 */
public class XxlJobContext {

    public static final int HANDLE_CODE_SUCCESS = 200;

    private static final ThreadLocal<XxlJobContext> CONTEXT = new ThreadLocal<>();

    /**
     * Starts at 200, so a run that never sets a code reports success.
     */
    private int handleCode = HANDLE_CODE_SUCCESS;

    private String handleMsg;

    public static void setXxlJobContext(XxlJobContext xxlJobContext) {
        CONTEXT.set(xxlJobContext);
    }

    public static XxlJobContext getXxlJobContext() {
        return CONTEXT.get();
    }

    public void appendHandleMsg(String msg) {
        // Joins messages with "; ": appending "a" then "b" gives "a; b"; the first append replaces
        // null.
        handleMsg = handleMsg == null ? msg : handleMsg + "; " + msg;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }
}
