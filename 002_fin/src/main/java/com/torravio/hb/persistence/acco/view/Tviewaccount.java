package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta a la vista: bases de calculo para saldos activos y pasivos.
 */
@Entity
public class Tviewaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TviewaccountKey pk;

	/**
	 * Separate calculation bases for asset and liability balances; neither is part of the key.
	 */
	private String cbasecalculoactiva;

	private String cbasecalculopasiva;

	public Tviewaccount() {
	}
}
