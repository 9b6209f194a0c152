package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de activo fijo: su activo fijo y su base de calculo.
 */
@Entity
public class Tactivefixedaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id sits on a field, so JPA uses field access and needs no setters for these columns.
	 */
	@EmbeddedId
	private TactivefixedaccountKey pk;

	private String cactivofijo;

	private String cbasecalculo;

	public Tactivefixedaccount() {
	}

	public String getCactivofijo() {
		return cactivofijo;
	}
}
