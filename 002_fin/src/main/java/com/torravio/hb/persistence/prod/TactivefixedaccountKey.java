/*
 * Composite primary key that Tactivefixedaccount embeds through @EmbeddedId; equals and hashCode
 * both use cpersona_compania, ccuenta and fhasta, so equal keys give equal hashes as JPA and
 * hash-based collections need.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cuenta de activo fijo: compania, cuenta y fhasta.
 */
@Embeddable
public class TactivefixedaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	private Timestamp fhasta;

	public TactivefixedaccountKey() {
	}

	/**
	 * Stores the three values as given, nulls included; a null part then equals only another null
	 * part.
	 */
	public TactivefixedaccountKey(Integer pCpersona_compania, String pCcuenta, Timestamp pFhasta) {
		this.cpersona_compania = pCpersona_compania;
		this.ccuenta = pCcuenta;
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TactivefixedaccountKey)) {
			return false;
		}
		TactivefixedaccountKey k = (TactivefixedaccountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ccuenta, k.ccuenta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta, fhasta);
	}
}
