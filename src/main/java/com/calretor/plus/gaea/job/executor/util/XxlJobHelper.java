/*
 * Sends job log lines at INFO to the SLF4J logger named "job", so logging configuration can target
 * them by that name.
 */
package com.calretor.plus.gaea.job.executor.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务日志，写入应用日志
 */
public class XxlJobHelper {

    private static final Logger logger = LoggerFactory.getLogger("job");

    /**
     * @param pattern 以 {} 为占位符，按顺序填入 args
     */
    public static void log(String pattern, Object... args) {
        logger.info(pattern, args);
    }
}
