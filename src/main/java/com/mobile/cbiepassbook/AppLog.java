package com.mobile.cbiepassbook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The older screens' log: messages go to the root logger, which their screens point at the log
 * file and the console.
 */
public class AppLog {
	/**
	 * All three methods write to the root logger; error and logError do the same thing.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void error(String msg) {
		logger.error(msg);
	}

	public static void logError(String msg) {
		logger.error(msg);
	}
}
