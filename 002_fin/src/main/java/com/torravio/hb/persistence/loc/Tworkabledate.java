/*
 * Entity with only an embedded key and no other columns; the existence of a row is its whole
 * content.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Dia no laborable de una sucursal.
 */
@Entity
public class Tworkabledate implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TworkabledateKey pk;

	public Tworkabledate() {
	}
}
