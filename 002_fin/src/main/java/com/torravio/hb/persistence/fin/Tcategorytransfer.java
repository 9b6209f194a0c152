/*
 * Entity whose only state is its embedded TcategorytransferKey, so loading one yields nothing
 * beyond its key.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Categoria a traspasar (TCATEGORIATRASPASOS) por subsistema.
 */
@Entity
public class Tcategorytransfer implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcategorytransferKey pk;

	public Tcategorytransfer() {
	}
}
