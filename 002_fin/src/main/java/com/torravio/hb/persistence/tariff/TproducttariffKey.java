/*
 * Composite primary key for the per-product tariff. equals and hashCode compare all ten fields, so
 * JPA and hash-based collections treat two keys with the same values as the same row.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario por producto: transaccion, rubro, canal, compania, producto, estatus de
 * la cuenta y fhasta.
 */
@Embeddable
public class TproducttariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	private String ccanal;

	private Integer cpersona_compania;

	private String cgrupoproducto;

	private String cproducto;

	private String cestatuscuenta;

	/**
	 * Timestamp.equals counts nanoseconds, so two fhasta values that differ only below the
	 * millisecond make the keys unequal.
	 */
	private Timestamp fhasta;

	public TproducttariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		// The fields themselves may be null, and Objects.equals treats two nulls as equal.
		if (!(o instanceof TproducttariffKey)) {
			return false;
		}
		TproducttariffKey k = (TproducttariffKey) o;
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(ccanal, k.ccanal) && Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cgrupoproducto, k.cgrupoproducto) && Objects.equals(cproducto, k.cproducto)
				&& Objects.equals(cestatuscuenta, k.cestatuscuenta) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro, ccanal, cpersona_compania,
				cgrupoproducto, cproducto, cestatuscuenta, fhasta);
	}
}
