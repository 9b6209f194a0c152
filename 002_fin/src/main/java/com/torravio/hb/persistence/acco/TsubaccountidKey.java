/*
 * Value key for a subaccount row, compared and hashed over account, company and subaccount.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TSUBCUENTAID: cuenta, compania y subcuenta.
 */
@Embeddable
public class TsubaccountidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Integer cpersona_compania;

	private Integer subcuenta;

	public TsubaccountidKey() {
	}

	/**
	 * Arguments go account, company, subaccount; nothing is checked, so null parts are stored as
	 * given.
	 */
	public TsubaccountidKey(String pCcuenta, Integer pCpersona_compania, Integer pSubcuenta) {
		this.ccuenta = pCcuenta;
		this.cpersona_compania = pCpersona_compania;
		this.subcuenta = pSubcuenta;
	}

	/**
	 * Objects.equals lets null parts match; any object not of this type returns false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TsubaccountidKey)) {
			return false;
		}
		TsubaccountidKey k = (TsubaccountidKey) o;
		return Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(subcuenta, k.subcuenta);
	}

	/**
	 * Same fields as equals, keeping equal keys in one hash bucket.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, cpersona_compania, subcuenta);
	}
}
