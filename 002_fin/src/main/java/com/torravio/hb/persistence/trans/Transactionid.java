/*
 * Maps the indicator row of one transaction version. The three String flags have only getters, JPA
 * fills them by field access, and they are returned as stored, null included.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Identificador de una transaccion con sus indicadores: completar rubros, interna y provision.
 */
@Entity
public class Transactionid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TransactionidKey pk;

	private String completarrubros;

	private String interna;

	private String provision;

	public Transactionid() {
	}

	public String getCompletarrubros() {
		return completarrubros;
	}

	public String getInterna() {
		return interna;
	}

	public String getProvision() {
		return provision;
	}
}
