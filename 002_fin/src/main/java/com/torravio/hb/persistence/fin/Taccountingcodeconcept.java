package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Codigo contable de un concepto (TCONCEPTOSCODIGOCONTABLE); la clave es el codigo del concepto.
 */
@Entity
public class Taccountingcodeconcept implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain String key holding the concept code, not an embedded key object.
	 */
	@Id
	private String pk;

	private String codigocontable;

	public Taccountingcodeconcept() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
