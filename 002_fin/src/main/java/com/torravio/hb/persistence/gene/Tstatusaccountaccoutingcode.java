package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable que reemplaza el comodin EE segun el estatus de la cuenta.
 */
@Entity
public class Tstatusaccountaccoutingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by subsistema and estatus, so the EE code depends on both, not on the status alone.
	 */
	@EmbeddedId
	private TstatusaccountaccoutingcodeKey pk;

	private String codigocontable;

	public Tstatusaccountaccoutingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
