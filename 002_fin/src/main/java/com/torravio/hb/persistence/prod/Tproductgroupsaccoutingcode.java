/*
 * Maps a product-group accounting code: same shape as Tproductaccoutingcode, but its key stops at
 * cgrupoproducto, with codigocontable read through one getter.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de un grupo de producto (comodin GG).
 */
@Entity
public class Tproductgroupsaccoutingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TproductgroupsaccoutingcodeKey pk;

	private String codigocontable;

	public Tproductgroupsaccoutingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
