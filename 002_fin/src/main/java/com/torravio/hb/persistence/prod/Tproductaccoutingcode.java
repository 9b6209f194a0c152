/*
 * Maps a product's accounting code row: the embedded TproductaccoutingcodeKey selects it and
 * codigocontable is read through the single getter, with no setter.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable de un producto (comodin PR).
 */
@Entity
public class Tproductaccoutingcode implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TproductaccoutingcodeKey pk;

	private String codigocontable;

	public Tproductaccoutingcode() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
