package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de un tipo de garantia y bien (comodin GAR).
 */
@Entity
public class Tpropertyguarantee implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id includes fhasta, so one guarantee and property type may have several dated codes.
	 */
	@EmbeddedId
	private TpropertyguaranteeKey pk;

	private String codigocontable;

	public Tpropertyguarantee() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
