package com.torravio.hb.persistence.acco.view;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Fecha de proceso de una cuenta a la vista.
 */
@Entity
public class Tprocessdateaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No other columns are mapped; the key carries all of this entity's data.
	 */
	@EmbeddedId
	private TprocessdateaccountKey pk;

	public Tprocessdateaccount() {
	}
}
