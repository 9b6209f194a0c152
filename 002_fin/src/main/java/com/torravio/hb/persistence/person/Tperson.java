/*
 * Person entity keyed by code and fhasta that exposes the key and the residence type read-only;
 * the provider fills both fields.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Persona con su tipo de residencia.
 */
@Entity
public class Tperson implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TpersonKey pk;

	private String cresidencia;

	public Tperson() {
	}

	public TpersonKey getPk() {
		return pk;
	}

	public String getCresidencia() {
		return cresidencia;
	}
}
