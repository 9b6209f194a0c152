/*
 * Seven-column embeddable key that identifies a rate row by value: equals and hashCode both use
 * all seven fields, so two separately built keys with equal parts find the same entity.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la tasa por categoria de cuenta: compania, cuenta, grupo de balance, categoria,
 * categoria de capital, moneda y fhasta.
 */
@Embeddable
public class TcategoriesratesaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	private String cgrupobalance;

	private String categoria;

	private String categoria_capital;

	private String cmoneda;

	private Timestamp fhasta;

	public TcategoriesratesaccountKey() {
	}

	/**
	 * Objects.equals makes null parts match null parts; anything that is not this type, including
	 * null, returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcategoriesratesaccountKey)) {
			return false;
		}
		TcategoriesratesaccountKey k = (TcategoriesratesaccountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ccuenta, k.ccuenta) && Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(categoria, k.categoria)
				&& Objects.equals(categoria_capital, k.categoria_capital) && Objects.equals(cmoneda,
						k.cmoneda)
				&& Objects.equals(fhasta, k.fhasta);
	}

	/**
	 * Uses the same seven fields as equals, so equal keys always hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta, cgrupobalance, categoria, categoria_capital, cmoneda,
				fhasta);
	}
}
