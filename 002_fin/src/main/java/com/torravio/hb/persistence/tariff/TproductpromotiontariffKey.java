/*
 * Twelve-field key of Tproductpromotiontariff, the widest here; equals and hashCode both take
 * fvigenciahasta first and fhasta last, so every part must match for a lookup.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario de promocion: vigencia, transaccion, rubro, canal, compania, producto,
 * subsistema y estatus de la cuenta, y fhasta.
 */
@Embeddable
public class TproductpromotiontariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * fvigenciahasta is a java.sql.Date, whose equals compares the full millisecond value, so two
	 * dates on the same day but with different time parts are different keys.
	 */
	private Date fvigenciahasta;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	private String ccanal;

	/**
	 * cpersona_compania sits between the transaction and product fields here, which affects the
	 * hash value but not equality.
	 */
	private Integer cpersona_compania;

	private String cgrupoproducto;

	private String cproducto;

	private String csubsistema_cuenta;

	private String cestatuscuenta;

	private Timestamp fhasta;

	public TproductpromotiontariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TproductpromotiontariffKey)) {
			return false;
		}
		TproductpromotiontariffKey k = (TproductpromotiontariffKey) o;
		return Objects.equals(fvigenciahasta, k.fvigenciahasta) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(ccanal, k.ccanal) && Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cgrupoproducto, k.cgrupoproducto) && Objects.equals(cproducto, k.cproducto)
				&& Objects.equals(csubsistema_cuenta, k.csubsistema_cuenta)
				&& Objects.equals(cestatuscuenta, k.cestatuscuenta) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Twelve values hashed in declaration order; int overflow simply wraps.
		return Objects.hash(fvigenciahasta, csubsistema, ctransaccion, versiontransaccion, rubro, ccanal,
				cpersona_compania, cgrupoproducto, cproducto, csubsistema_cuenta, cestatuscuenta, fhasta);
	}
}
