package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Fecha contable no habil de una compania, con la fecha de balance a reportar.
 */
@Entity
public class Tnotdateaccounting implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TnotdateaccountingKey pk;

	/**
	 * fbalance is the date to report for the non-accounting day, separate from the key's
	 * fcontable.
	 */
	private Date fbalance;

	public Tnotdateaccounting() {
	}

	public Date getFbalance() {
		return fbalance;
	}
}
