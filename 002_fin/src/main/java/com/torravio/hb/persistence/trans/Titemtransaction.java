/*
 * Maps a language-specific text row for a transaction item. Creators pass key, fdesde and
 * descripcion to the constructor and may add the receipt text and siglas by setter.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Descripcion de un rubro de la transaccion por idioma: descripcion, descripcion del recibo y
 * siglas.
 */
@Entity
public class Titemtransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TitemtransactionKey pk;

	/**
	 * fdesde is a plain column while fhasta sits in the key, so rows with equal fdesde but
	 * different fhasta are separate rows.
	 */
	private Timestamp fdesde;

	private String descripcion;

	private String descripcionrecibo;

	private String siglas;

	public Titemtransaction() {
	}

	public Titemtransaction(TitemtransactionKey pPk, Timestamp pFdesde, String pDescripcion) {
		this.pk = pPk;
		this.fdesde = pFdesde;
		this.descripcion = pDescripcion;
	}

	public void setDescripcion(String pDescripcion) {
		this.descripcion = pDescripcion;
	}

	public void setDescripcionrecibo(String pDescripcionrecibo) {
		this.descripcionrecibo = pDescripcionrecibo;
	}

	public void setSiglas(String pSiglas) {
		this.siglas = pSiglas;
	}
}
