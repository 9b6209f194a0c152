package com.torravio.hb.persistence.tariff;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Tasa propia de una cuenta para una categoria y grupo de balance.
 */
@Entity
public class Taccountcategoryrate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every column is in the id, so changing a value means removing the row and inserting a new
	 * one.
	 */
	@EmbeddedId
	private TaccountcategoryrateKey pk;

	public Taccountcategoryrate() {
	}
}
