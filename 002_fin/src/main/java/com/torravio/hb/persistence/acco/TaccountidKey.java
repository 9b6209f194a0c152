/*
 * Unlike TaccountKey this key has no fhasta part, so two keys are equal when the account code and
 * company alone match.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCUENTAID: cuenta y compania.
 */
@Embeddable
public class TaccountidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Integer cpersona_compania;

	public TaccountidKey() {
	}

	public TaccountidKey(String pCcuenta, Integer pCpersona_compania) {
		this.ccuenta = pCcuenta;
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCcuenta() {
		return ccuenta;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	/**
	 * equals and hashCode use the same two fields, keeping the contract that equal keys hash
	 * alike. For example, ("100", 1) built twice gives equal keys with the same hash.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountidKey)) {
			return false;
		}
		TaccountidKey k = (TaccountidKey) o;
		return Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, cpersona_compania);
	}
}
