/*
 * Embeddable key over company, account and fhasta, compared and hashed by value.
 */
package com.torravio.hb.persistence.billing.accCli;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cuenta de cliente: compania, cuenta y fhasta.
 */
@Embeddable
public class TaccountClientKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	private Timestamp fhasta;

	public TaccountClientKey() {
	}

	/**
	 * Objects.equals on all three parts, so nulls match; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountClientKey)) {
			return false;
		}
		TaccountClientKey k = (TaccountClientKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	/**
	 * Hashes the fields equals uses, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta, fhasta);
	}
}
