package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Detalle de traspaso de categorias (TCATEGORIATRASPASOSDETALLE) por categoria y grupo de balance.
 */
@Entity
public class Tcategorytransferdetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key only, with no accessors, so a loaded entity exposes nothing to Java code.
	 */
	@EmbeddedId
	private TcategorytransferdetailKey pk;

	public Tcategorytransferdetail() {
	}
}
