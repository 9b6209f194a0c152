/*
 * Embeddable six-part key for an account's accounting date per transaction: account, subsystem,
 * transaction subsystem, transaction code, version and company. Only the no-argument constructor
 * exists, so the persistence provider fills the fields. equals compares all six parts with
 * null-tolerant Objects.equals.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la fecha contable por cuenta: cuenta, subsistema, subsistema y codigo de transaccion,
 * version y compania.
 */
@Embeddable
public class TaccountingdateaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private String csubsistema;

	private String csubsistema_transaccion;

	private String ctransaccion;

	/**
	 * Version is a String, so "1" and "01" give different keys.
	 */
	private String versiontransaccion;

	private Integer cpersona_compania;

	public TaccountingdateaccountKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountingdateaccountKey)) {
			return false;
		}
		TaccountingdateaccountKey k = (TaccountingdateaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(csubsistema_transaccion, k.csubsistema_transaccion)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	/**
	 * Hashes the same six fields that equals compares, so equal keys always share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, csubsistema, csubsistema_transaccion, ctransaccion, versiontransaccion,
				cpersona_compania);
	}
}
