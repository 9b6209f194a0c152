/*
 * Maps one row of TCOMANDOSTRANSACCION. Code that creates rows passes key, evento, comando and
 * tipocomando to the constructor and sets orden afterwards; readers get evento, comando and
 * usacache.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Comando financiero de la transaccion para un evento (I inicio, P proceso, F fin), en el orden
 * de "orden".
 */
@Entity
@Table(name = "TCOMANDOSTRANSACCION")
public class Tcommandtransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcommandtransactionKey pk;

	private Integer orden;

	private String evento;

	private String comando;

	private String tipocomando;

	private String usacache;

	public Tcommandtransaction() {
	}

	/**
	 * usacache is not among the arguments and has no setter, so rows built here carry null in it.
	 */
	public Tcommandtransaction(TcommandtransactionKey pPk, String pEvento, String pComando,
			String pTipocomando) {
		this.pk = pPk;
		this.evento = pEvento;
		this.comando = pComando;
		this.tipocomando = pTipocomando;
	}

	public void setOrden(Integer pOrden) {
		this.orden = pOrden;
	}

	public String getEvento() {
		return evento;
	}

	public String getComando() {
		return comando;
	}

	public String getUsacache() {
		return usacache;
	}
}
