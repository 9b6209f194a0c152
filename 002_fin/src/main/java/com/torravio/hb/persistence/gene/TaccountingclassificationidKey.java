/*
 * Two-field embedded primary key, subsystem and accounting classification, with null-safe value
 * equality so that a key built from the same codes finds the same row in the persistence context
 * and in hash maps.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la clasificacion contable: subsistema y codigo de clasificacion.
 */
@Embeddable
public class TaccountingclassificationidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String cclasificacioncontable;

	public TaccountingclassificationidKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountingclassificationidKey)) {
			return false;
		}
		TaccountingclassificationidKey k = (TaccountingclassificationidKey) o;
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cclasificacioncontable, k.cclasificacioncontable);
	}

	@Override
	public int hashCode() {
		// With both fields null the hash is 31 * 31 = 961.
		return Objects.hash(csubsistema, cclasificacioncontable);
	}
}
