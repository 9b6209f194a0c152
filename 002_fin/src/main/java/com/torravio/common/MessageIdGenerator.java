package com.torravio.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Genera el numero de mensaje unico de una transaccion: el canal, la hora en milisegundos
 * (yyyyMMddHHmmssSSS) y un contador de tres cifras dentro del milisegundo.
 */
public final class MessageIdGenerator {

	private static final MessageIdGenerator INSTANCE = new MessageIdGenerator();

	/** Ultimo valor entregado: milisegundos * 1000 + contador. */
	private long last;

	private MessageIdGenerator() {
	}

	public static MessageIdGenerator getInstance() {
		return INSTANCE;
	}

	/**
	 * Un numero de mensaje nuevo para el canal. Crece en cada llamada, y parte de la hora, asi no
	 * repite los de una ejecucion anterior.
	 */
	public synchronized String generateId(String pChannel) {
		// Two calls in one millisecond give counters 000 and 001. Once a millisecond has given
		// 1000 numbers, the time part runs ahead of the clock.
		long next = Math.max(System.currentTimeMillis() * 1000, last + 1);
		last = next;
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(next / 1000));
		// A null channel gives a number with only the time and the counter.
		return (pChannel == null ? "" : pChannel) + time + String.format("%03d", next % 1000);
	}
}
