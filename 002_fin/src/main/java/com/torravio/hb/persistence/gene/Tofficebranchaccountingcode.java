package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de una oficina y sucursal (comodines SO y JJ).
 */
@Entity
public class Tofficebranchaccountingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by compania, oficina and sucursal, so each office and branch pair of a company has one
	 * code.
	 */
	@EmbeddedId
	private TofficebranchaccountingcodeKey pk;

	private String codigocontable;

	public Tofficebranchaccountingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
