/*
 * Eight-field key of Tgeneraltariff; unlike the branch, office and account tariff keys it carries
 * no cpersona_compania and is anchored on ctarifario instead, and equals and hashCode use all
 * eight fields.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario general: tarifario, transaccion, rubro, canal, estatus de la cuenta y
 * fhasta.
 */
@Embeddable
public class TgeneraltariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctarifario;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	/**
	 * rubro is boxed, so null and 0 are distinct key values.
	 */
	private Integer rubro;

	private String ccanal;

	private String cestatuscuenta;

	private Timestamp fhasta;

	public TgeneraltariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TgeneraltariffKey)) {
			return false;
		}
		TgeneraltariffKey k = (TgeneraltariffKey) o;
		// The chain returns false at the first differing field, starting with ctarifario; null
		// fields match only nulls.
		return Objects.equals(ctarifario, k.ctarifario) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(ccanal, k.ccanal) && Objects.equals(cestatuscuenta, k.cestatuscuenta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ctarifario, csubsistema, ctransaccion, versiontransaccion, rubro, ccanal,
				cestatuscuenta, fhasta);
	}
}
