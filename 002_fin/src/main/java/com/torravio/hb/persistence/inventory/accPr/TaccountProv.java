package com.torravio.hb.persistence.inventory.accPr;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de proveedor con su tipo de proveedor.
 */
@Entity
public class TaccountProv implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountProvKey pk;

	/**
	 * The type is not part of the key, so one account and fhasta map to exactly one type.
	 */
	private String ctipoproveedor;

	public TaccountProv() {
	}
}
