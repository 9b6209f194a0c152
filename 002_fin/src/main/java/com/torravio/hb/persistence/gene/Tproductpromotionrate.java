package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tasa de promocion de un producto por rango de monto y de plazo, y por frecuencia.
 */
@Entity
public class Tproductpromotionrate implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TproductpromotionrateKey pk;

	/**
	 * The bounds are wrapper types, so a missing bound loads as null rather than zero.
	 */
	private BigDecimal montominimo;

	private BigDecimal montomaximo;

	private Integer plazominimo;

	private Integer plazomaximo;

	private Integer cfrecuencia;

	public Tproductpromotionrate() {
	}
}
