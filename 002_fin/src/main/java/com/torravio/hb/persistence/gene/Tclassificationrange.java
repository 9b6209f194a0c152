package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Rango de dias (diasdesde a diashasta) con el codigo contable que reemplaza el comodin PPPP.
 */
@Entity
public class Tclassificationrange implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TclassificationrangeKey pk;

	private String codigocontable;

	/**
	 * Both bounds are Integer and are null when the column is null. Unboxing them for an int
	 * comparison then throws NullPointerException.
	 */
	private Integer diasdesde;

	private Integer diashasta;

	public Tclassificationrange() {
	}

	public TclassificationrangeKey getPk() {
		return pk;
	}

	public String getCodigocontable() {
		return codigocontable;
	}

	public Integer getDiasdesde() {
		return diasdesde;
	}

	public Integer getDiashasta() {
		return diashasta;
	}
}
