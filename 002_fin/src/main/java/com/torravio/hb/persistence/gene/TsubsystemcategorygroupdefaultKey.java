/*
 * Embedded key holding a subsystem, the mora category and balance group, and fhasta. The owning
 * entity maps another category and balance group as ordinary columns, so the key names the mora
 * pair while the plain columns hold the second pair.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la categoria de mora: subsistema, categoria y grupo de balance de mora, fhasta.
 */
@Embeddable
public class TsubsystemcategorygroupdefaultKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String categoria_mora;

	private String cgrupobalance_mora;

	private Timestamp fhasta;

	public TsubsystemcategorygroupdefaultKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TsubsystemcategorygroupdefaultKey)) {
			return false;
		}
		TsubsystemcategorygroupdefaultKey k = (TsubsystemcategorygroupdefaultKey) o;
		// All four parts must match, with the fhasta Timestamp compared to the nanosecond.
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(categoria_mora, k.categoria_mora)
				&& Objects.equals(cgrupobalance_mora, k.cgrupobalance_mora)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, categoria_mora, cgrupobalance_mora, fhasta);
	}
}
