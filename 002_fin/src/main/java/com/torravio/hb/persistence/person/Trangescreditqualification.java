/*
 * Entity defined only by its three-part key of subsystem, accounting classification and operation
 * state, with no other columns.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Rango de calificacion de credito.
 */
@Entity
public class Trangescreditqualification implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TrangescreditqualificationKey pk;

	public Trangescreditqualification() {
	}
}
