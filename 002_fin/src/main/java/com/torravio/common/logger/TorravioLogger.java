package com.torravio.common.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log comun de la aplicacion (slf4j); acepta cualquier objeto, y una excepcion se escribe con su
 * traza.
 */
public final class TorravioLogger {

	/**
	 * One shared logger named "com.torravio"; its configured level governs every call.
	 */
	private static final TorravioLogger INSTANCE = new TorravioLogger(LoggerFactory.getLogger("com.torravio"));

	private final Logger log;

	private TorravioLogger(Logger pLog) {
		this.log = pLog;
	}

	public static TorravioLogger getLogger() {
		return INSTANCE;
	}

	public void debug(Object pMessage) {
		if (pMessage instanceof Throwable) {
			// The Throwable goes both as message text and as cause, so slf4j also prints the stack
			// trace.
			log.debug(String.valueOf(pMessage), (Throwable) pMessage);
		} else {
			log.debug(String.valueOf(pMessage));
		}
	}

	public void info(Object pMessage) {
		if (pMessage instanceof Throwable) {
			log.info(String.valueOf(pMessage), (Throwable) pMessage);
		} else {
			log.info(String.valueOf(pMessage));
		}
	}
}
