/*
 * Embeddable key over company, subsystem and cordencategoriacuota, with no fhasta part, compared
 * and hashed by value.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del orden de cobro: compania, subsistema y orden de categorias de cuota.
 */
@Embeddable
public class TquotacategoryorderKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String csubsistema;

	private Integer cordencategoriacuota;

	public TquotacategoryorderKey() {
	}

	/**
	 * All three parts go through Objects.equals, so nulls match; other types and null return
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TquotacategoryorderKey)) {
			return false;
		}
		TquotacategoryorderKey k = (TquotacategoryorderKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cordencategoriacuota, k.cordencategoriacuota);
	}

	/**
	 * Same three fields as equals, in the same order, so equal keys share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csubsistema, cordencategoriacuota);
	}
}
