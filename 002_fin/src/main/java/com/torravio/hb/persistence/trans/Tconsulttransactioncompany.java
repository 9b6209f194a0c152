package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Transaccion de consulta vigente por subsistema, transaccion y version.
 */
@Entity
public class Tconsulttransactioncompany implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TconsulttransactioncompanyKey pk;

	public Tconsulttransactioncompany() {
	}
}
