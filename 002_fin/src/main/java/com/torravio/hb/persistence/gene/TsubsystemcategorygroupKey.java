/*
 * Embedded key of a category and balance group enabled for a subsystem and company up to fhasta.
 * All five fields take part in equals and hashCode, so the same category and group with another
 * company or validity end is a separate key.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del grupo de categoria por subsistema: categoria, grupo de balance, subsistema,
 * compania y fhasta.
 */
@Embeddable
public class TsubsystemcategorygroupKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoria;

	private String cgrupobalance;

	private String csubsistema;

	private Integer cpersona_compania;

	private Timestamp fhasta;

	public TsubsystemcategorygroupKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TsubsystemcategorygroupKey)) {
			return false;
		}
		TsubsystemcategorygroupKey k = (TsubsystemcategorygroupKey) o;
		return Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Field order here matches equals but affects only the hash value, not which keys are
		// equal.
		return Objects.hash(categoria, cgrupobalance, csubsistema, cpersona_compania, fhasta);
	}
}
