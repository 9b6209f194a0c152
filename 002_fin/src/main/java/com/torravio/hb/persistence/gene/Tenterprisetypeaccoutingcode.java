package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Codigo contable de un tipo de empresa (la clave es el tipo de empresa).
 */
@Entity
public class Tenterprisetypeaccoutingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is the enterprise type as a String, giving one accounting code per type.
	 */
	@Id
	private String pk;

	private String codigocontable;

	public Tenterprisetypeaccoutingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
