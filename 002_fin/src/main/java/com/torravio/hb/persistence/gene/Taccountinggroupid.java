package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Agrupacion contable; usacache indica si la fila se guarda en el cache.
 */
@Entity
public class Taccountinggroupid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountinggroupidKey pk;

	/**
	 * There is no setter, so the value changes only when the row is loaded.
	 */
	private String usacache;

	public Taccountinggroupid() {
	}

	public String getUsacache() {
		return usacache;
	}
}
