/*
 * Entity made of its key alone; a row records that an accounting code exists for a company.
 */
package com.torravio.hb.persistence.accounting;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable existente (TCUENTACONTABLEID) por compania.
 */
@Entity
public class Taccountantaccountid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountantaccountidKey pk;

	public Taccountantaccountid() {
	}
}
