/*
 * Three-part key of accounting code, company and fhasta; besides value equality it exposes the
 * company through a getter, the only part readable from outside.
 */
package com.torravio.hb.persistence.accounting;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCATALOGOCUENTAS: codigo contable, compania y fhasta.
 */
@Embeddable
public class TaccountingcatalogKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigocontable;

	private Integer cpersona_compania;

	private Timestamp fhasta;

	public TaccountingcatalogKey() {
	}

	/**
	 * Order is code, company, fhasta; values are stored unchecked, nulls included.
	 */
	public TaccountingcatalogKey(String pCodigocontable, Integer pCpersona_compania, Timestamp pFhasta) {
		this.codigocontable = pCodigocontable;
		this.cpersona_compania = pCpersona_compania;
		this.fhasta = pFhasta;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	/**
	 * All three parts compared null-tolerantly; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountingcatalogKey)) {
			return false;
		}
		TaccountingcatalogKey k = (TaccountingcatalogKey) o;
		return Objects.equals(codigocontable, k.codigocontable)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta);
	}

	/**
	 * Hashes the same three fields equals compares, so equal catalog keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(codigocontable, cpersona_compania, fhasta);
	}
}
