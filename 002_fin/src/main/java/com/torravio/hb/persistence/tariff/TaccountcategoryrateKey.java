/*
 * Seven-part key for Taccountcategoryrate; equals requires every part to match and hashCode folds
 * the same seven in the same order, so the pair stays consistent.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la tasa por categoria de una cuenta: cuenta, subcuenta, ssubcuenta, compania,
 * fhasta, categoria y grupo de balance.
 */
@Embeddable
public class TaccountcategoryrateKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	/**
	 * subcuenta and ssubcuenta are boxed, so a null part and a 0 part are different keys:
	 * Objects.equals(null, 0) is false.
	 */
	private Integer subcuenta;

	private Integer ssubcuenta;

	private Integer cpersona_compania;

	private Timestamp fhasta;

	private String categoria;

	private String cgrupobalance;

	public TaccountcategoryrateKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountcategoryrateKey)) {
			return false;
		}
		TaccountcategoryrateKey k = (TaccountcategoryrateKey) o;
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(subcuenta, k.subcuenta)
				&& Objects.equals(ssubcuenta, k.ssubcuenta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance);
	}

	@Override
	public int hashCode() {
		// Objects.hash builds a seven-element array on each call; int overflow in its
		// multiply-by-31 steps just wraps.
		return Objects.hash(ccuenta, subcuenta, ssubcuenta, cpersona_compania, fhasta, categoria,
				cgrupobalance);
	}
}
