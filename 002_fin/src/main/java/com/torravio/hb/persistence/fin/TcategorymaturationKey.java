/*
 * Single-column embedded identifier on csubsistema_cuenta whose equals and hashCode compare only
 * that value, nulls included.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCATEGORIAMADURACION: subsistema de la cuenta.
 */
@Embeddable
public class TcategorymaturationKey implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no constructor argument or setter, so only JPA field access fills this field; a key
	 * built with new stays null.
	 */
	private String csubsistema_cuenta;

	public TcategorymaturationKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcategorymaturationKey)) {
			return false;
		}
		TcategorymaturationKey k = (TcategorymaturationKey) o;
		return Objects.equals(csubsistema_cuenta, k.csubsistema_cuenta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema_cuenta);
	}
}
