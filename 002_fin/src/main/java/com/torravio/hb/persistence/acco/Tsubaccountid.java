/*
 * Entity made of its key alone: a row records that an account, company and subaccount combination
 * exists; the second constructor wraps a ready key.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Subcuenta generada (TSUBCUENTAID) de una cuenta.
 */
@Entity
public class Tsubaccountid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TsubaccountidKey pk;

	public Tsubaccountid() {
	}

	public Tsubaccountid(TsubaccountidKey pPk) {
		this.pk = pPk;
	}
}
