/*
 * Entity keyed only by the subsystem and classification pair in its embedded key; it carries no
 * other columns and exposes no accessors.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Clasificacion contable definida para un subsistema.
 */
@Entity
public class Taccountingclassificationid implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountingclassificationidKey pk;

	public Taccountingclassificationid() {
	}
}
