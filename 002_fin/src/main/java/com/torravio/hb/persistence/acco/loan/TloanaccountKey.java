/*
 * Value key of a loan account row over account, fhasta and company, with an all-arguments
 * constructor so callers can build a full key in one call.
 */
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCUENTAPRESTAMOS: cuenta, fhasta y compania.
 */
@Embeddable
public class TloanaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Timestamp fhasta;

	private Integer cpersona_compania;

	public TloanaccountKey() {
	}

	/**
	 * Argument order is account, fhasta, company; values, nulls included, are stored unchecked.
	 */
	public TloanaccountKey(String pCcuenta, Timestamp pFhasta, Integer pCpersona_compania) {
		this.ccuenta = pCcuenta;
		this.fhasta = pFhasta;
		this.cpersona_compania = pCpersona_compania;
	}

	/**
	 * Null-tolerant comparison of all three parts; non-keys return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TloanaccountKey)) {
			return false;
		}
		TloanaccountKey k = (TloanaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	/**
	 * Uses the same three fields as equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, fhasta, cpersona_compania);
	}
}
