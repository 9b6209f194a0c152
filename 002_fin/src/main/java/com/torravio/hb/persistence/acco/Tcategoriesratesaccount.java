package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.math.BigDecimal;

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

	private BigDecimal tasa;

	public Tcategoriesratesaccount() {
	}

	public TcategoriesratesaccountKey getPk() {
		return pk;
	}

	public BigDecimal getTasa() {
		return tasa;
	}
}
