/*
 * Value key of accounting code and company, with a two-argument constructor to build a key
 * directly.
 */
package com.torravio.hb.persistence.accounting;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCUENTACONTABLEID: codigo contable y compania.
 */
@Embeddable
public class TaccountantaccountidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigocontable;

	private Integer cpersona_compania;

	public TaccountantaccountidKey() {
	}

	/**
	 * Code first, then company; both stored unchecked, nulls included.
	 */
	public TaccountantaccountidKey(String pCodigocontable, Integer pCpersona_compania) {
		this.codigocontable = pCodigocontable;
		this.cpersona_compania = pCpersona_compania;
	}

	/**
	 * Objects.equals on both parts lets nulls match; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountantaccountidKey)) {
			return false;
		}
		TaccountantaccountidKey k = (TaccountantaccountidKey) o;
		return Objects.equals(codigocontable, k.codigocontable)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	/**
	 * Same two fields as equals, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(codigocontable, cpersona_compania);
	}
}
