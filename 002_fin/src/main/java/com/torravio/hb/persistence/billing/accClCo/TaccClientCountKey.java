/*
 * Two-part key of company and ctipocliente, with no fhasta, compared and hashed by value.
 */
package com.torravio.hb.persistence.billing.accClCo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cuenta contable por tipo de cliente: compania y tipo de cliente.
 */
@Embeddable
public class TaccClientCountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ctipocliente;

	public TaccClientCountKey() {
	}

	/**
	 * Null parts match null parts; other types and null return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccClientCountKey)) {
			return false;
		}
		TaccClientCountKey k = (TaccClientCountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ctipocliente, k.ctipocliente);
	}

	/**
	 * Same two fields as equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ctipocliente);
	}
}
