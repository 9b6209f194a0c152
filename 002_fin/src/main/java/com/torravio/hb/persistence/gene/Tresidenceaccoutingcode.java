package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Codigo contable de un tipo de residencia (la clave es el tipo de residencia).
 */
@Entity
public class Tresidenceaccoutingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the residence type as a String, giving one accounting code per type.
	 */
	@Id
	private String pk;

	private String codigocontable;

	public Tresidenceaccoutingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
