/*
 * Nine-field embedded key for a product promotion rate: company, subsystem, product group and
 * product, promotion, category, balance group, currency and validity end. Equality and hashing use
 * every field, so a lookup has to know all nine, with the fhasta Timestamp exact to the
 * nanosecond.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la tasa de promocion: compania, subsistema, grupo de producto, producto,
 * promocion, categoria, grupo de balance, moneda y fhasta.
 */
@Embeddable
public class TproductpromotionrateKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String csubsistema;

	private String cgrupoproducto;

	private String cproducto;

	private String cproductopromocion;

	private String categoria;

	private String cgrupobalance;

	private String cmoneda;

	private Timestamp fhasta;

	public TproductpromotionrateKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TproductpromotionrateKey)) {
			return false;
		}
		TproductpromotionrateKey k = (TproductpromotionrateKey) o;
		// The chain evaluates left to right and stops at the first differing field, so company and
		// subsystem are checked before the product codes.
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cgrupoproducto, k.cgrupoproducto) && Objects.equals(cproducto, k.cproducto)
				&& Objects.equals(cproductopromocion, k.cproductopromocion)
				&& Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cmoneda, k.cmoneda) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csubsistema, cgrupoproducto, cproducto, cproductopromocion,
				categoria, cgrupobalance, cmoneda, fhasta);
	}
}
