/*
 * Static facade that forwards version info, info and error lines, and shutdown to the single
 * FileLogger instance, so callers never hold the logger themselves.
 */
package com.lenovo.teachingaio.common;

/**
 * log util 类，输出到文件日志
 *
 */

public class SmartLogger {

    /**
     * 设置版本信息
     *
     * @param s 版本信息
     */
    public static void start(String s) {
        FileLogger.getInstance().setVersionInfo(s);
    }

    public static void info(String tag, String message) {
        FileLogger.getInstance().info(tag, message);
    }

    public static void error(String tag, String message) {
        FileLogger.getInstance().error(tag, message);

    }

    public static void stop() {
        // Closes the same instance that start and the log methods write to.
        FileLogger.getInstance().close();
    }


}
