package com.torravio.hb.persistence.invest;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de inversion: tipo de titulo valor y base de calculo.
 */
@Entity
public class Tinvestmentaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TinvestmentaccountKey pk;

	/**
	 * There is one title type per account and fhasta, read with getCtipotitulovalor.
	 */
	private String ctipotitulovalor;

	private String cbasecalculo;

	public Tinvestmentaccount() {
	}

	public String getCtipotitulovalor() {
		return ctipotitulovalor;
	}
}
