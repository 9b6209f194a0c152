package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de cargos diferidos con su base de calculo.
 */
@Entity
public class Tdeferredchargesaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id sits on a field, so JPA uses field access and the class needs no setters.
	 */
	@EmbeddedId
	private TdeferredchargesaccountKey pk;

	private String cbasecalculo;

	public Tdeferredchargesaccount() {
	}
}
