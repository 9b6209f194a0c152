/*
 * Maps one row of TCOMANDOSRUBRO, a command attached to a transaction item. Callers build such
 * rows by constructing with a key, then filling orden, comando, tipocomando and validacion through
 * setters.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Comando que se ejecuta para un rubro de la transaccion (validacion o proceso), en el orden de
 * "orden".
 */
@Entity
@Table(name = "TCOMANDOSRUBRO")
public class Tcommanditem implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcommanditemKey pk;

	private Integer orden;

	private String comando;

	private String tipocomando;

	private String validacion;

	private String usacache;

	public Tcommanditem() {
	}

	/**
	 * Only the key is set here, and every other column stays null until its setter runs. usacache
	 * has no setter, so rows built this way leave it null.
	 */
	public Tcommanditem(TcommanditemKey pPk) {
		this.pk = pPk;
	}

	public void setOrden(Integer pOrden) {
		this.orden = pOrden;
	}

	public String getComando() {
		return comando;
	}

	public void setComando(String pComando) {
		this.comando = pComando;
	}

	public void setTipocomando(String pTipocomando) {
		this.tipocomando = pTipocomando;
	}

	public String getValidacion() {
		return validacion;
	}

	public void setValidacion(String pValidacion) {
		this.validacion = pValidacion;
	}

	public String getUsacache() {
		return usacache;
	}
}
