/*
 * Maps a company and item line to an accounting code; only the code is exposed, and the key stays
 * internal to the entity.
 */
package com.torravio.hb.persistence.inventory.LiLa;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de una linea (comodin LG).
 */
@Entity
public class Tlinescodeacc implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TlinescodeaccKey pk;

	private String codigocontable;

	public Tlinescodeacc() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
