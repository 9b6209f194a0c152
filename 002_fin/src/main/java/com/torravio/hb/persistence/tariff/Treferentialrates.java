/*
 * One reference-rate row, identified by the embedded TreferentialratesKey and read only through
 * getTasa.
 */
package com.torravio.hb.persistence.tariff;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Valor vigente de una tasa referencial por moneda.
 */
@Entity
public class Treferentialrates implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TreferentialratesKey pk;

	/**
	 * With scale 6 in a 19-digit column, generated schemas allow at most 13 digits before the
	 * point.
	 */
	@Column(precision = 19, scale = 6)
	private BigDecimal tasa;

	public Treferentialrates() {
	}

	public BigDecimal getTasa() {
		return tasa;
	}
}
