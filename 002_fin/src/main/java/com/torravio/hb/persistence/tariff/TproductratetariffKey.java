/*
 * Eight-field key of Tproductratetariff; equals and hashCode both use all eight in declaration
 * order, so changing any one part, such as cmoneda, addresses a different rate row.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario de tasas por producto: compania, subsistema, producto, categoria, grupo
 * de balance, moneda y fhasta.
 */
@Embeddable
public class TproductratetariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String csubsistema;

	/**
	 * cgrupoproducto and cproducto both belong to the key, so the same cproducto under two groups
	 * gives two keys.
	 */
	private String cgrupoproducto;

	private String cproducto;

	private String categoria;

	private String cgrupobalance;

	private String cmoneda;

	private Timestamp fhasta;

	public TproductratetariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TproductratetariffKey)) {
			return false;
		}
		TproductratetariffKey k = (TproductratetariffKey) o;
		// Objects.equals lets null parts match null parts; fhasta, a Timestamp, also compares
		// nanoseconds.
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cgrupoproducto, k.cgrupoproducto) && Objects.equals(cproducto, k.cproducto)
				&& Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cmoneda, k.cmoneda) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, categoria,
				cgrupobalance, cmoneda, fhasta);
	}
}
