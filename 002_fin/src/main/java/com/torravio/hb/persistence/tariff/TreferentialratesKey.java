/*
 * Composite key for a reference rate, compared field by field so JPA can match a loaded row to its
 * identity.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la tasa referencial: compania, tasa referencial, moneda y fhasta.
 */
@Embeddable
public class TreferentialratesKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ctasareferencial;

	private String cmoneda;

	private Timestamp fhasta;

	public TreferentialratesKey() {
	}

	@Override
	public boolean equals(Object o) {
		// Objects.equals on each of the four fields lets a null component match only another null.
		// So a key with only cmoneda set equals another key with only the same cmoneda set.
		if (!(o instanceof TreferentialratesKey)) {
			return false;
		}
		TreferentialratesKey k = (TreferentialratesKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ctasareferencial, k.ctasareferencial) && Objects.equals(cmoneda, k.cmoneda)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ctasareferencial, cmoneda, fhasta);
	}
}
