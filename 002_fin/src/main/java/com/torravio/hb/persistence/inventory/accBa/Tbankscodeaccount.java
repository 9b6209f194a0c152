package com.torravio.hb.persistence.inventory.accBa;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de la cuenta de un banco (comodin BA).
 */
@Entity
public class Tbankscodeaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TbankscodeaccountKey pk;

	/**
	 * There is one code per company and bank account, since the account is the only other key
	 * part.
	 */
	private String codigocontable;

	public Tbankscodeaccount() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
