/*
 * Seven-field embedded key for the rate spread a user may apply: user, reference rate, currency,
 * category, balance group, company and validity end. The owning entity has no other columns, so
 * the key alone marks that a spread exists.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del spread de tasa por usuario: usuario, tasa referencial, moneda, categoria, grupo
 * de balance, compania y fhasta.
 */
@Embeddable
public class TuserspreadrateKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cusuario;

	private String ctasareferencial;

	private String cmoneda;

	private String categoria;

	private String cgrupobalance;

	private Integer cpersona_compania;

	private Timestamp fhasta;

	public TuserspreadrateKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TuserspreadrateKey)) {
			return false;
		}
		TuserspreadrateKey k = (TuserspreadrateKey) o;
		// Strings and the Integer compare by value through Objects.equals, and the Timestamp
		// compares by exact instant including nanoseconds.
		return Objects.equals(cusuario, k.cusuario) && Objects.equals(ctasareferencial, k.ctasareferencial)
				&& Objects.equals(cmoneda, k.cmoneda) && Objects.equals(categoria, k.categoria)
				&& Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cusuario, ctasareferencial, cmoneda, categoria, cgrupobalance, cpersona_compania,
				fhasta);
	}
}
