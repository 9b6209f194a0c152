/*
 * Five-part embeddable key over account, subcuenta, ssubcuenta, fhasta and company; two keys
 * differing only in ssubcuenta identify different quota rows.
 */
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cuota: cuenta, subcuenta, sub-subcuenta, fhasta y compania.
 */
@Embeddable
public class TquotasaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Integer subcuenta;

	private Integer ssubcuenta;

	private Timestamp fhasta;

	private Integer cpersona_compania;

	public TquotasaccountKey() {
	}

	/**
	 * All five parts compared with Objects.equals, so null parts match null; other types return
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TquotasaccountKey)) {
			return false;
		}
		TquotasaccountKey k = (TquotasaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(subcuenta, k.subcuenta)
				&& Objects.equals(ssubcuenta, k.ssubcuenta) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	/**
	 * Hashes the five fields equals compares, so equal keys share a bucket.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, subcuenta, ssubcuenta, fhasta, cpersona_compania);
	}
}
