package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Fecha contable de una cuenta para una transaccion y version.
 */
@Entity
public class Taccountingdateaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The entity carries only its key; the account date row is identified by these six fields.
	 */
	@EmbeddedId
	private TaccountingdateaccountKey pk;

	public Taccountingdateaccount() {
	}
}
