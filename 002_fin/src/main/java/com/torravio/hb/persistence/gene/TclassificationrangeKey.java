/*
 * Five-field embedded key for a classification range row. Only the term code has a getter, so
 * callers can read it back from a loaded range without touching the other parts.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del rango de clasificacion: subsistema, clasificacion, estatus de cuenta, estado de
 * operacion y codigo de plazo.
 */
@Embeddable
public class TclassificationrangeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String cclasificacioncontable;

	private String cestatuscuenta;

	private String cestadooperacion;

	private String codigoplazo;

	public TclassificationrangeKey() {
	}

	public String getCodigoplazo() {
		return codigoplazo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TclassificationrangeKey)) {
			return false;
		}
		TclassificationrangeKey k = (TclassificationrangeKey) o;
		// Each field is compared in turn and the chain stops at the first mismatch; null fields
		// equal only other nulls.
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cclasificacioncontable, k.cclasificacioncontable)
				&& Objects.equals(cestatuscuenta, k.cestatuscuenta)
				&& Objects.equals(cestadooperacion, k.cestadooperacion)
				&& Objects.equals(codigoplazo, k.codigoplazo);
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, which keeps hash-based lookups consistent with
		// equality.
		return Objects.hash(csubsistema, cclasificacioncontable, cestatuscuenta, cestadooperacion, codigoplazo);
	}
}
