package com.torravio.hb.persistence.billing.accCli;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de cliente con su tipo de cliente.
 */
@Entity
public class TaccountClient implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountClientKey pk;

	/**
	 * Client type of the account; it is not in the key, so it can change without changing
	 * identity.
	 */
	private String ctipocliente;

	public TaccountClient() {
	}
}
