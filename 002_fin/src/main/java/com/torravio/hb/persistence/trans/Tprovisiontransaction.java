/*
 * Maps a provisioning row. The embedded key selects the row, and the three plain columns give the
 * subsistema, transaccion and version that the getters return.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Transaccion con la que se provisiona una categoria de capital.
 */
@Entity
public class Tprovisiontransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TprovisiontransactionKey pk;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	public Tprovisiontransaction() {
	}

	public String getCsubsistema() {
		return csubsistema;
	}

	public String getCtransaccion() {
		return ctransaccion;
	}

	public String getVersiontransaccion() {
		return versiontransaccion;
	}
}
