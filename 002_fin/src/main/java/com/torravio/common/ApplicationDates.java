package com.torravio.common;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Fechas de la aplicacion: la fecha de expiracion de los registros vigentes y la hora actual.
 */
public final class ApplicationDates {

	/** Fecha hasta de un registro vigente. */
	public static final Date DEFAULT_EXPIRY_DATE = Date.valueOf("2999-12-31");

	/** Fecha hasta (con hora) de un registro vigente. */
	public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

	/**
	 * Not instantiable; only constants and a clock read.
	 */
	private ApplicationDates() {
	}

	public static Timestamp getDBTimestamp() {
		// Read from the local clock of the JVM, not from the database.
		return new Timestamp(System.currentTimeMillis());
	}
}
