package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Categoria de un orden de cobro de cuotas, con su orden de aplicacion.
 */
@Entity
public class Tquotacategoryorder implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TquotacategoryorderKey pk;

	/**
	 * Application order of the category. It is not part of the key, so updating it keeps the row's
	 * identity.
	 */
	private Integer orden;

	public Tquotacategoryorder() {
	}
}
