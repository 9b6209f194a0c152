package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Spread de tasa que un usuario puede aplicar.
 */
@Entity
public class Tuserspreadrate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the key is mapped, so the row carries no spread value of its own.
	 */
	@EmbeddedId
	private TuserspreadrateKey pk;

	public Tuserspreadrate() {
	}
}
