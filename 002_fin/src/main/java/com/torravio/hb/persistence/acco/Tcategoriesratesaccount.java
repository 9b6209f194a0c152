/*
 * JPA entity pairing a seven-part composite key with a single rate; outside code can only read
 * that rate, through getTasa.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tasa de una categoria de la cuenta (TCUENTACATEGORIASTASAS).
 */
@Entity
public class Tcategoriesratesaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcategoriesratesaccountKey pk;

	/**
	 * 19 digits in total, 6 of them decimals, e.g. 0.125000.
	 */
	@Column(precision = 19, scale = 6)
	private BigDecimal tasa;

	public Tcategoriesratesaccount() {
	}

	public BigDecimal getTasa() {
		return tasa;
	}
}
