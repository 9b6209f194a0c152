package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Autorizacion de tipo de cambio especial: moneda, persona, estatus, el mensaje que la uso
 * (detalle) y el que la reverso (numerodocumento).
 */
@Entity
public class Tforeignexchange implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TforeignexchangeKey pk;

	private String cmoneda;

	private Integer cpersona;

	private String estatus;

	private String detalle;

	private String numerodocumento;

	public Tforeignexchange() {
	}

	/**
	 * Only estatus, detalle and numerodocumento can change through this class; the key, cmoneda
	 * and cpersona keep the values read from the table.
	 */
	public void setEstatus(String pEstatus) {
		this.estatus = pEstatus;
	}

	public void setDetalle(String pDetalle) {
		this.detalle = pDetalle;
	}

	public void setNumerodocumento(String pNumerodocumento) {
		this.numerodocumento = pNumerodocumento;
	}
}
