package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Terminal de la red: su direccion ip y el area a la que pertenece.
 */
@Entity
public class Tterminal implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Read-only here: there are getters only, and the id on a field gives field access.
	 */
	@EmbeddedId
	private TterminalKey pk;

	private String direccionip;

	private String carea;

	public Tterminal() {
	}

	public TterminalKey getPk() {
		return pk;
	}

	public String getCarea() {
		return carea;
	}
}
