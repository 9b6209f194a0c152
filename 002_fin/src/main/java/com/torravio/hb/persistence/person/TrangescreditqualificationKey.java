/*
 * Three-string key compared field by field with null-safe checks; all three codes must match for
 * two ranges to be the same row.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del rango de calificacion de credito: subsistema, clasificacion contable y estado de
 * operacion.
 */
@Embeddable
public class TrangescreditqualificationKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String cclasificacioncontable;

	private String cestadooperacion;

	public TrangescreditqualificationKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TrangescreditqualificationKey)) {
			return false;
		}
		TrangescreditqualificationKey k = (TrangescreditqualificationKey) o;
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cclasificacioncontable, k.cclasificacioncontable)
				&& Objects.equals(cestadooperacion, k.cestadooperacion);
	}

	@Override
	public int hashCode() {
		// Example: when all three fields are null, the hash is 31*(31*(31*1+0)+0)+0 = 29791, the
		// same for every such key.
		return Objects.hash(csubsistema, cclasificacioncontable, cestadooperacion);
	}
}
