/*
 * Embeddable key over company, account and fhasta for a term account row, compared and hashed by
 * value.
 */
package com.torravio.hb.persistence.acco.term;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCUENTAPLAZO: compania, cuenta y fhasta.
 */
@Embeddable
public class TtermaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	private Timestamp fhasta;

	public TtermaccountKey() {
	}

	/**
	 * Objects.equals on each part lets nulls match; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TtermaccountKey)) {
			return false;
		}
		TtermaccountKey k = (TtermaccountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta);
	}

	/**
	 * Same three fields as equals, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta, fhasta);
	}
}
