package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Saldo por fecha valor de una cuenta, vigente hasta fvalorhasta.
 */
@Entity
public class Tvaluedatebalance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The whole identity is the embedded key; no other column is mapped on this entity.
	 */
	@EmbeddedId
	private TvaluedatebalanceKey pk;

	public Tvaluedatebalance() {
	}

	public TvaluedatebalanceKey getPk() {
		return pk;
	}
}
