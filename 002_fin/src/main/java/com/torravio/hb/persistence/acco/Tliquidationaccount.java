/*
 * JPA entity mapping a company, account and fhasta key to one Integer value, rubro; no accessors
 * are declared.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Rubro de liquidacion de una cuenta (TCUENTALIQUIDACION).
 */
@Entity
public class Tliquidationaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TliquidationaccountKey pk;

	private Integer rubro;

	public Tliquidationaccount() {
	}
}
