/*
 * Entity whose only mapped state is its embedded TitemtransactionidKey. The one-argument
 * constructor is how new rows receive their key before persisting.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Identificador de un rubro en una transaccion destino.
 */
@Entity
public class Titemtransactionid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TitemtransactionidKey pk;

	public Titemtransactionid() {
	}

	public Titemtransactionid(TitemtransactionidKey pPk) {
		this.pk = pPk;
	}
}
