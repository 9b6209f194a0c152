package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Categoria sin devengamiento por categoria, grupo de balance y compania.
 */
@Entity
public class Tnonaccrualcategory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key only, with no accessors. Whether a row exists is all it tells.
	 */
	@EmbeddedId
	private TnonaccrualcategoryKey pk;

	public Tnonaccrualcategory() {
	}
}
