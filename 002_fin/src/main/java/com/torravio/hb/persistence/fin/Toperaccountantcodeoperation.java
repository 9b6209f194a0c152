package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Codigo contable (TESTADOOPERACIONCODIGOCONTABLE) por subsistema, clasificacion contable y estado
 * de operacion.
 */
@Entity
public class Toperaccountantcodeoperation implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ToperaccountantcodeoperationKey pk;

	/**
	 * This is the only non-key column. It has no setter, so it is read-only from Java, and it can
	 * be null when the column is.
	 */
	private String codigocontable;

	public Toperaccountantcodeoperation() {
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
