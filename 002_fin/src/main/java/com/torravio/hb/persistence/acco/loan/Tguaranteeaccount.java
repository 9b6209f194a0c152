package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Garantia de una cuenta de prestamo por renovacion: tipo de bien y tipo de garantia.
 */
@Entity
public class Tguaranteeaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TguaranteeaccountKey pk;

	/**
	 * Asset type and guarantee type for this renewal; neither is part of the key.
	 */
	private Integer ctipobien;

	private String ctipogarantia;

	public Tguaranteeaccount() {
	}
}
