/*
 * Embeddable key for an account status row: language, subsystem, status code and fhasta validity
 * timestamp. The same status can therefore have one row per language and per validity end. equals
 * and hashCode compare all four parts by value.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TESTATUSCUENTA: idioma, subsistema, estatus y fhasta.
 */
@Embeddable
public class TaccountstatusKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cidioma;

	private String csubsistema;

	private String cestatuscuenta;

	/**
	 * fhasta is a Timestamp, so equality also compares nanoseconds, and two keys that differ only
	 * below the millisecond are not equal.
	 */
	private Timestamp fhasta;

	public TaccountstatusKey() {
	}

	public TaccountstatusKey(String pCidioma, String pCsubsistema, String pCestatuscuenta,
			Timestamp pFhasta) {
		this.cidioma = pCidioma;
		this.csubsistema = pCsubsistema;
		this.cestatuscuenta = pCestatuscuenta;
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountstatusKey)) {
			return false;
		}
		TaccountstatusKey k = (TaccountstatusKey) o;
		return Objects.equals(cidioma, k.cidioma) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cestatuscuenta, k.cestatuscuenta) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cidioma, csubsistema, cestatuscuenta, fhasta);
	}
}
