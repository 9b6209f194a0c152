/*
 * Embedded key for one piece of an automatic account structure: company, structure number and
 * position, all Integer so each may be null. Rows of one structure differ only in the position
 * value.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de una parte de la estructura de cuenta automatica: compania, estructura y orden.
 */
@Embeddable
public class TautomaticaccountstructureKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer cestructuracuenta;

	private Integer orden;

	public TautomaticaccountstructureKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TautomaticaccountstructureKey)) {
			return false;
		}
		TautomaticaccountstructureKey k = (TautomaticaccountstructureKey) o;
		// Objects.equals uses Integer.equals, so two boxed 1000s match even when they are
		// different objects.
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cestructuracuenta, k.cestructuracuenta) && Objects.equals(orden, k.orden);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cestructuracuenta, orden);
	}
}
