/*
 * Two-part key of account and company with no fhasta, so there is one process-date row per account
 * and company.
 */
package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la fecha de proceso por cuenta: cuenta y compania.
 */
@Embeddable
public class TprocessdateaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Integer cpersona_compania;

	public TprocessdateaccountKey() {
	}

	/**
	 * Null parts match null parts; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TprocessdateaccountKey)) {
			return false;
		}
		TprocessdateaccountKey k = (TprocessdateaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	/**
	 * Hashes the same two fields equals compares.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, cpersona_compania);
	}
}
