/*
 * Six-field key of Tgeneralrate; equals needs every field to match and hashCode combines the same
 * six, so a rate row is found only with ctarifariotasa, categoria, cgrupobalance,
 * cpersona_compania, cmoneda and fhasta together.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la tasa general: tarifario de tasas, categoria, grupo de balance, compania, moneda y
 * fhasta.
 */
@Embeddable
public class TgeneralrateKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctarifariotasa;

	private String categoria;

	private String cgrupobalance;

	private Integer cpersona_compania;

	private String cmoneda;

	/**
	 * fhasta is a Timestamp, whose equals also compares nanoseconds.
	 */
	private Timestamp fhasta;

	public TgeneralrateKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TgeneralrateKey)) {
			return false;
		}
		TgeneralrateKey k = (TgeneralrateKey) o;
		return Objects.equals(ctarifariotasa, k.ctarifariotasa) && Objects.equals(categoria, k.categoria)
				&& Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cmoneda, k.cmoneda) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// All six fields null give 31 to the sixth power, 887503681.
		return Objects.hash(ctarifariotasa, categoria, cgrupobalance, cpersona_compania, cmoneda, fhasta);
	}
}
