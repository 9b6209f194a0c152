/*
 * Maps the record of one routed transaction. A row is created with its key through the
 * one-argument constructor. The destination result and message are then set by setters, and when a
 * copy is made, so are the copy fields, before persisting.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Transaccion enrutada: la trama del destino y, si se copia, la trama y el resultado de la copia.
 */
@Entity
public class Troutedtransactions implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TroutedtransactionsKey pk;

	private String cresultado_copia;

	/**
	 * tiempocopia is a Timestamp, so it keeps the time of day as well as the date.
	 */
	private Timestamp tiempocopia;

	private String textoerror_copia;

	private String idtransaccion_copia;

	private String ccanal_copia;

	@Lob
	private Clob trama_copia;

	@Lob
	private Clob trama_destino;

	private String cresultado_destino;

	public Troutedtransactions() {
	}

	public Troutedtransactions(TroutedtransactionsKey pPk) {
		this.pk = pPk;
	}

	public void setCresultado_copia(String pCresultado_copia) {
		this.cresultado_copia = pCresultado_copia;
	}

	public void setTiempocopia(Timestamp pTiempocopia) {
		this.tiempocopia = pTiempocopia;
	}

	public void setTextoerror_copia(String pTextoerror_copia) {
		this.textoerror_copia = pTextoerror_copia;
	}

	public void setIdtransaccion_copia(String pIdtransaccion_copia) {
		this.idtransaccion_copia = pIdtransaccion_copia;
	}

	public void setCcanal_copia(String pCcanal_copia) {
		this.ccanal_copia = pCcanal_copia;
	}

	public void setTrama_copia(Clob pTrama_copia) {
		this.trama_copia = pTrama_copia;
	}

	public void setTrama_destino(Clob pTrama_destino) {
		this.trama_destino = pTrama_destino;
	}

	public void setCresultado_destino(String pCresultado_destino) {
		this.cresultado_destino = pCresultado_destino;
	}
}
