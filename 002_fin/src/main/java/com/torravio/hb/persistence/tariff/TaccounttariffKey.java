/*
 * Nine-field key of Taccounttariff; equals and hashCode both walk all nine, so csubsistema and
 * versiontransaccion split keys just as the other parts do.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario por cuenta: cuenta, compania, transaccion, rubro, canal, estatus de la
 * cuenta y fhasta.
 */
@Embeddable
public class TaccounttariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private Integer cpersona_compania;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	/**
	 * rubro is an Integer, so null and 0 are separate values of this part.
	 */
	private Integer rubro;

	private String ccanal;

	private String cestatuscuenta;

	private Timestamp fhasta;

	public TaccounttariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccounttariffKey)) {
			return false;
		}
		TaccounttariffKey k = (TaccounttariffKey) o;
		// The && chain stops at the first mismatch, checking ccuenta first; an argument of another
		// type returns false before any cast.
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(ccanal, k.ccanal) && Objects.equals(cestatuscuenta, k.cestatuscuenta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, cpersona_compania, csubsistema, ctransaccion, versiontransaccion, rubro,
				ccanal, cestatuscuenta, fhasta);
	}
}
