/*
 * Three-part key for Tproductgroupsaccoutingcode, equal only when cpersona_compania, csubsistema
 * and cgrupoproducto all match; a null part equals only a null part, through Objects.equals.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania, subsistema y grupo de producto.
 */
@Embeddable
public class TproductgroupsaccoutingcodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String csubsistema;

	private String cgrupoproducto;

	public TproductgroupsaccoutingcodeKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TproductgroupsaccoutingcodeKey)) {
			return false;
		}
		TproductgroupsaccoutingcodeKey k = (TproductgroupsaccoutingcodeKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cgrupoproducto, k.cgrupoproducto);
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields of equals; adding a field to one without the other would let
		// equal keys hash differently.
		return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto);
	}
}
