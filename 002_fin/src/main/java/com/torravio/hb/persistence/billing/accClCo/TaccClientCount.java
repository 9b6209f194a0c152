/*
 * JPA entity returning the accounting code stored for a company and client type key; only a getter
 * is exposed.
 */
package com.torravio.hb.persistence.billing.accClCo;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de un tipo de cliente (comodin TC).
 */
@Entity
public class TaccClientCount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccClientCountKey pk;

	private String codigocontable;

	public TaccClientCount() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
