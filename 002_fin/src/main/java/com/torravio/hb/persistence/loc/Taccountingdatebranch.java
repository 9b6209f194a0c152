package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Fecha contable y fecha de proceso de cuadre vigentes de una sucursal.
 */
@Entity
public class Taccountingdatebranch implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TaccountingdatebranchKey pk;

	/**
	 * Neither date is part of the key, so each company and branch holds a single current pair.
	 */
	private Date fcontable;

	private Date fprocesocuadre;

	public Taccountingdatebranch() {
	}

	public Date getFcontable() {
		return fcontable;
	}

	public Date getFprocesocuadre() {
		return fprocesocuadre;
	}
}
