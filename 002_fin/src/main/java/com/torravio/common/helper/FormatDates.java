package com.torravio.common.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatos de fecha de la aplicacion.
 */
public final class FormatDates {

	/** Formato de la particion: anio y mes. */
	private static final String PARTITION_FORMAT = "yyyyMM";

	private FormatDates() {
	}

	/** La particion de una fecha (anio y mes, p.ej. "202608"), o null si no hay fecha. */
	public static String formatFPartition(Date pDate) {
		if (pDate == null) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, so each call makes its own. The default time zone
		// decides the month.
		return new SimpleDateFormat(PARTITION_FORMAT).format(pDate);
	}
}
