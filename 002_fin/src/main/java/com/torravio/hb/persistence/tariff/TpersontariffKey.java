/*
 * Nine-field key of Tpersontariff, keyed on cpersona rather than a company; equals and hashCode
 * cover all nine fields in the same order.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario por persona: persona, transaccion, rubro, canal, subsistema y estatus de
 * la cuenta, y fhasta.
 */
@Embeddable
public class TpersontariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona;

	/**
	 * csubsistema and csubsistema_cuenta are separate parts; a key matches only when both agree,
	 * so swapping their values gives a different key.
	 */
	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	private String ccanal;

	private String csubsistema_cuenta;

	private String cestatuscuenta;

	private Timestamp fhasta;

	public TpersontariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TpersontariffKey)) {
			return false;
		}
		TpersontariffKey k = (TpersontariffKey) o;
		// cpersona compares by Integer value, so separately loaded ids still match.
		return Objects.equals(cpersona, k.cpersona) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(ccanal, k.ccanal)
				&& Objects.equals(csubsistema_cuenta, k.csubsistema_cuenta)
				&& Objects.equals(cestatuscuenta, k.cestatuscuenta) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Uses the same nine fields as equals, which keeps equal keys on equal hashes.
		return Objects.hash(cpersona, csubsistema, ctransaccion, versiontransaccion, rubro, ccanal,
				csubsistema_cuenta, cestatuscuenta, fhasta);
	}
}
