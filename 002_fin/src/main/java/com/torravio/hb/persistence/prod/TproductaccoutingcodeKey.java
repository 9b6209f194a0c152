/*
 * Four-part key for Tproductaccoutingcode; equals and hashCode each use all four fields in
 * declaration order, so finding a row by key needs cpersona_compania, csubsistema, cgrupoproducto
 * and cproducto together.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania, subsistema, grupo de producto y producto.
 */
@Embeddable
public class TproductaccoutingcodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String csubsistema;

	private String cgrupoproducto;

	private String cproducto;

	public TproductaccoutingcodeKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TproductaccoutingcodeKey)) {
			return false;
		}
		TproductaccoutingcodeKey k = (TproductaccoutingcodeKey) o;
		// The Integer company value compares by value through Objects.equals, so two separately
		// boxed 1000s still match, unlike with ==.
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cgrupoproducto, k.cgrupoproducto) && Objects.equals(cproducto, k.cproducto);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto);
	}
}
