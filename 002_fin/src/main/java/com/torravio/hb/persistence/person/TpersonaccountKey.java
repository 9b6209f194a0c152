/*
 * Key of account code and fhasta with no person field, so identity rests on the account and the
 * timestamp alone.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la persona de una cuenta: cuenta y fhasta.
 */
@Embeddable
public class TpersonaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Timestamp fhasta;

	public TpersonaccountKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TpersonaccountKey)) {
			return false;
		}
		TpersonaccountKey k = (TpersonaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal keys land in the same bucket.
		return Objects.hash(ccuenta, fhasta);
	}
}
