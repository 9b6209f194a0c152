/*
 * Embeddable key over company, account and fhasta, compared and hashed by value.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cuenta a la vista: compania, cuenta y fhasta.
 */
@Embeddable
public class TviewaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	private Timestamp fhasta;

	public TviewaccountKey() {
	}

	/**
	 * Each part is compared with Objects.equals, so nulls match; other types and null return
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TviewaccountKey)) {
			return false;
		}
		TviewaccountKey k = (TviewaccountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta);
	}

	/**
	 * Uses the three fields equals uses, keeping equal keys in one bucket.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta, fhasta);
	}
}
