package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Concepto contable que puede usar un rubro de plantilla.
 */
@Entity
public class Tconcept implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The identity includes idioma and fhasta, so one concept may have several rows.
	 */
	@EmbeddedId
	private TconceptKey pk;

	public Tconcept() {
	}
}
