package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cotizacion a aplicar de una moneda para un tipo de cambio, entre montominimo y montomaximo.
 */
@Entity
public class Texchangecurrency implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TexchangecurrencyKey pk;

	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	/**
	 * The rate column holds 19 digits with 7 after the point, for example 1234.5678901.
	 */
	@Column(precision = 19, scale = 7)
	private BigDecimal cotizacionaplicar;

	public Texchangecurrency() {
	}

	public BigDecimal getCotizacionaplicar() {
		return cotizacionaplicar;
	}
}
