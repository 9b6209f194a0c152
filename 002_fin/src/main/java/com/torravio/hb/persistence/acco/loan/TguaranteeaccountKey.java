/*
 * Embeddable key over account, company, fhasta and numerorenovacion, so one account can hold
 * separate guarantee rows per renewal number and per fhasta.
 */
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la garantia de cuenta: cuenta, compania, fhasta y numero de renovacion.
 */
@Embeddable
public class TguaranteeaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Integer cpersona_compania;

	private Timestamp fhasta;

	private Integer numerorenovacion;

	public TguaranteeaccountKey() {
	}

	/**
	 * Compares the four parts with Objects.equals; null parts match and other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TguaranteeaccountKey)) {
			return false;
		}
		TguaranteeaccountKey k = (TguaranteeaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(numerorenovacion, k.numerorenovacion);
	}

	/**
	 * Hashes the same four fields equals uses, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, cpersona_compania, fhasta, numerorenovacion);
	}
}
