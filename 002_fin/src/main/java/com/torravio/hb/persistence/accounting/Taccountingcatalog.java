package com.torravio.hb.persistence.accounting;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Catalogo de cuentas contables (TCATALOGOCUENTAS): categoria, grupo de balance y si el codigo es
 * de movimiento.
 */
@Entity
public class Taccountingcatalog implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountingcatalogKey pk;

	/**
	 * categoria and cgrupobalance are plain columns, not key parts, so rows with different fhasta
	 * can hold different values.
	 */
	private String categoria;

	private String cgrupobalance;

	private String movimiento;

	public Taccountingcatalog() {
	}

	/**
	 * Returns the live key, not a copy; changing it alters this entity's identity.
	 */
	public TaccountingcatalogKey getPk() {
		return pk;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getCgrupobalance() {
		return cgrupobalance;
	}

	public String getMovimiento() {
		return movimiento;
	}
}
