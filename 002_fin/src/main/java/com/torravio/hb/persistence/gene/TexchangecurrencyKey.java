/*
 * Embedded key of an exchange rate row: currency, exchange type, company and validity end. It is
 * compared and hashed over all four fields, so a lookup must supply each one, including the exact
 * fhasta Timestamp.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cotizacion: moneda, tipo de cambio, compania y fhasta.
 */
@Embeddable
public class TexchangecurrencyKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cmoneda;

	private String ctipocambio;

	private Integer cpersona_compania;

	private Timestamp fhasta;

	public TexchangecurrencyKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TexchangecurrencyKey)) {
			return false;
		}
		TexchangecurrencyKey k = (TexchangecurrencyKey) o;
		return Objects.equals(cmoneda, k.cmoneda) && Objects.equals(ctipocambio, k.ctipocambio)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Four nulls hash to 31 to the fourth power, 923521.
		return Objects.hash(cmoneda, ctipocambio, cpersona_compania, fhasta);
	}
}
