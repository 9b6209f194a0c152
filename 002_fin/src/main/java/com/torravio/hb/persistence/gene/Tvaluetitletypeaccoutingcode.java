package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de un tipo de titulo valor (comodin TT); el codigo esta en la clave.
 */
@Entity
public class Tvaluetitletypeaccoutingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TvaluetitletypeaccoutingcodeKey pk;

	public Tvaluetitletypeaccoutingcode() {
	}

	/**
	 * The accounting code lives only in the key, so callers read it as
	 * getPk().getCodigocontable(); this entity has no field of its own for it.
	 */
	public TvaluetitletypeaccoutingcodeKey getPk() {
		return pk;
	}
}
