/*
 * JPA entity for a generated account number. Its whole identity is the embedded TaccountidKey of
 * account code and company, and it carries no other data.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Numero de cuenta generado (TCUENTAID) para una compania.
 */
@Entity
public class Taccountid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountidKey pk;

	public Taccountid() {
	}

	public Taccountid(TaccountidKey pPk) {
		this.pk = pPk;
	}

	public TaccountidKey getPk() {
		return pk;
	}
}
