/*
 * Maps a subsystem event to the transaction and item it uses. The getters return four values that
 * match the four parts of a TitemdefinitionKey.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Transaccion y rubro que se usan para un evento de un subsistema.
 */
@Entity
public class Tsubsystemtransactionevent implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TsubsystemtransactioneventKey pk;

	/**
	 * csubsistema_transaccion is separate from the key's csubsistema, so the two subsystems can
	 * differ.
	 */
	private String csubsistema_transaccion;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	public Tsubsystemtransactionevent() {
	}

	public String getCsubsistema_transaccion() {
		return csubsistema_transaccion;
	}

	public String getCtransaccion() {
		return ctransaccion;
	}

	public String getVersiontransaccion() {
		return versiontransaccion;
	}

	public Integer getRubro() {
		return rubro;
	}
}
