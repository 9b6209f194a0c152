/*
 * Single-column embedded identifier holding csubsistema, compared and hashed by that value alone.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCATEGORIATRASPASOS: subsistema.
 */
@Embeddable
public class TcategorytransferKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	public TcategorytransferKey() {
	}

	/**
	 * Objects.equals lets two keys with null csubsistema match, and null is the state of any key
	 * made with the public constructor.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcategorytransferKey)) {
			return false;
		}
		TcategorytransferKey k = (TcategorytransferKey) o;
		return Objects.equals(csubsistema, k.csubsistema);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema);
	}
}
