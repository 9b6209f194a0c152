package com.torravio.hb.persistence.inventory.couIn;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de inventario con la linea, clase y subclase del item.
 */
@Entity
public class TcountInve implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcountInveKey pk;

	/**
	 * Line, class and subclass are plain columns, so one account and fhasta map to a single item
	 * classification.
	 */
	private String clineaitem;

	private String cclaseitem;

	private String csubclaseitem;

	public TcountInve() {
	}
}
