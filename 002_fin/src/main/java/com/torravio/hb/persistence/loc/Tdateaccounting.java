package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Fecha contable del calendario de una sucursal (fcontable es columna de la clave, leida
 * tambien aqui para las consultas HQL).
 */
@Entity
public class Tdateaccounting implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TdateaccountingKey pk;

	/**
	 * This maps the same column as pk.fcontable. Because insertable and updatable are false, the
	 * column is written only through the key and is not mapped twice.
	 */
	@Column(name = "fcontable", insertable = false, updatable = false)
	private Date fcontable;

	public Tdateaccounting() {
	}
}
