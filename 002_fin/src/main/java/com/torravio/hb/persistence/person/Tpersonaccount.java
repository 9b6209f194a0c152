/*
 * Entity that carries only its key of account and fhasta and defines no other persistent columns.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Persona relacionada con una cuenta.
 */
@Entity
public class Tpersonaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TpersonaccountKey pk;

	public Tpersonaccount() {
	}
}
