package com.torravio.hb.persistence.acco.term;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta a plazo (TCUENTAPLAZO): numero de cuotas de capital y base de calculo.
 */
@Entity
public class Ttermaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TtermaccountKey pk;

	/**
	 * Count of capital instalments; it is an Integer, so it is null when the column is empty.
	 */
	private Integer numerocuotascapital;

	private String cbasecalculo;

	public Ttermaccount() {
	}
}
