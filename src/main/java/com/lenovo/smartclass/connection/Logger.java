package com.lenovo.smartclass.connection;

import android.util.Log;

/**
 * Underlying log service. If you need to adjust the need to make DEBUG.
 *
 */
public class Logger {

    /**
     * Switch of log level.
     */
    private static final boolean DEBUG = true;

	/**
	 * public info(String tag, String log)
	 * 
	 * @param tag
	 * @param log
	 */
	public static void info(String tag, String log) {
		if (DEBUG) {
			if (log == null) {
				Log.i(tag, "msg is null");
			} else {
				Log.i(tag, log);
			}
		}
	}

	/**
	 * public error(String tag, String log)
	 * 
	 * @param tag
	 * @param log
	 */
	public static void error(String tag, String log) {
		if (DEBUG) {
			if (log == null) {
				Log.e(tag, "msg is null");
			} else {
				Log.e(tag, log);
			}
		}
	}
}
