/*
 * JPA entity that maps a company, branch and office key (TbranchofficeaccountingKey) to one
 * accounting code. Only the code is exposed, through getCodigocontable.
 */
package com.torravio.hb.persistence.wildcard;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de una sucursal y oficina (comodin LC).
 */
@Entity
public class Tbranchofficeaccounting implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TbranchofficeaccountingKey pk;

	private String codigocontable;

	public Tbranchofficeaccounting() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
