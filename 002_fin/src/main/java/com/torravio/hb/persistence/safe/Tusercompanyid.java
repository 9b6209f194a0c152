package com.torravio.hb.persistence.safe;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Usuario de una compania con su codigo interno de usuario.
 */
@Entity
public class Tusercompanyid implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * There is one internal user code per company and user, since those two form the id.
	 */
	@EmbeddedId
	private TusercompanyidKey pk;

	private String ccodigousuario;

	public Tusercompanyid() {
	}

	public String getCcodigousuario() {
		return ccodigousuario;
	}
}
