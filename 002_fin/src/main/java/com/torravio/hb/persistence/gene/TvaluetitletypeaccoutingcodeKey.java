/*
 * Composite key that identifies a row by security type and accounting code. Both parts are
 * compared one by one, so the persistence provider and hash-based collections treat equal pairs as
 * the same entity.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del codigo contable por tipo de titulo valor: tipo de titulo y codigo contable.
 */
@Embeddable
public class TvaluetitletypeaccoutingcodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctipotitulovalor;

	private String codigocontable;

	public TvaluetitletypeaccoutingcodeKey() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also returns false for null, so no separate null check is needed.
		if (!(o instanceof TvaluetitletypeaccoutingcodeKey)) {
			return false;
		}
		TvaluetitletypeaccoutingcodeKey k = (TvaluetitletypeaccoutingcodeKey) o;
		return Objects.equals(ctipotitulovalor, k.ctipotitulovalor)
				&& Objects.equals(codigocontable, k.codigocontable);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ctipotitulovalor, codigocontable);
	}
}
