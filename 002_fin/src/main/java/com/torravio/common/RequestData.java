package com.torravio.common;

import com.torravio.dto.management.Detail;

/**
 * El mensaje en curso del hilo, para los comandos que no lo reciben como parametro.
 */
public final class RequestData {

	private static final ThreadLocal<Detail> detail = new ThreadLocal<Detail>();

	private RequestData() {
	}

	public static Detail getDetail() {
		return detail.get();
	}

	/** El mensaje tal como llego. */
	public static Detail getOrigin() {
		// Returns the same thread value as getDetail.
		return detail.get();
	}

	public static void setDetail(Detail pDetail) {
		if (pDetail == null) {
			// remove clears the thread's entry so a pooled thread keeps no earlier message.
			detail.remove();
		} else {
			detail.set(pDetail);
		}
	}
}
