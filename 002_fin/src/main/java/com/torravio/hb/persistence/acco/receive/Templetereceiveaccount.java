/*
 * JPA entity holding a single String flag, usacache, per template key; the class exposes it only
 * through a getter.
 */
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Plantilla de cuentas por cobrar (TCUENTASPORCOBRARPLANTILLAS) por compania.
 */
@Entity
public class Templetereceiveaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TempletereceiveaccountKey pk;

	/**
	 * Returned as stored; its allowed values are not checked here.
	 */
	private String usacache;

	public Templetereceiveaccount() {
	}

	public String getUsacache() {
		return usacache;
	}
}
