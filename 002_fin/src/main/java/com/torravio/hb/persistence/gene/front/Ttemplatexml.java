package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Plantilla definida para una transaccion; su existencia marca la transaccion como de plantilla.
 */
@Entity
public class Ttemplatexml implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The entity carries nothing but its key, so finding a row is the whole answer.
	 */
	@EmbeddedId
	private TtemplatexmlKey pk;

	public Ttemplatexml() {
	}
}
