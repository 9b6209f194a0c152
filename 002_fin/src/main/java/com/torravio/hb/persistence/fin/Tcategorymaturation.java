package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Categoria a madurar (TCATEGORIAMADURACION) por subsistema de la cuenta.
 */
@Entity
public class Tcategorymaturation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The entity holds only a key and has no accessors, so a loaded row carries nothing but its
	 * existence.
	 */
	@EmbeddedId
	private TcategorymaturationKey pk;

	public Tcategorymaturation() {
	}
}
