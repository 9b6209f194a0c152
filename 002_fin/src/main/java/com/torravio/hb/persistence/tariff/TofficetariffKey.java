/*
 * Ten-field key of Tofficetariff: the fields of TbranchtariffKey plus coficina, all used by equals
 * and hashCode in declaration order.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del tarifario por oficina: compania, sucursal, oficina, transaccion, rubro, canal,
 * estatus de la cuenta y fhasta.
 */
@Embeddable
public class TofficetariffKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer csucursal;

	/**
	 * coficina is boxed; a null office matches only another null under Objects.equals.
	 */
	private Integer coficina;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	private String ccanal;

	private String cestatuscuenta;

	private Timestamp fhasta;

	public TofficetariffKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TofficetariffKey)) {
			return false;
		}
		TofficetariffKey k = (TofficetariffKey) o;
		// The && chain stops at the first mismatch, checking cpersona_compania, csucursal and
		// coficina before the transaction fields.
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csucursal, k.csucursal) && Objects.equals(coficina, k.coficina)
				&& Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(ccanal, k.ccanal) && Objects.equals(cestatuscuenta, k.cestatuscuenta)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Ten values are hashed with int arithmetic, which wraps on overflow; only equal keys must
		// share a hash, and the wrapped value still keeps that rule.
		return Objects.hash(cpersona_compania, csucursal, coficina, csubsistema, ctransaccion,
				versiontransaccion, rubro, ccanal, cestatuscuenta, fhasta);
	}
}
