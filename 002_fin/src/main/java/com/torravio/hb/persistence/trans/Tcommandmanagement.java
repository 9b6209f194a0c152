package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Comando que se ejecuta para un mensaje de la transaccion, en el orden de "orden".
 */
@Entity
public class Tcommandmanagement implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcommandmanagementKey pk;

	private Integer orden;

	private String usacache;

	public Tcommandmanagement() {
	}

	public Tcommandmanagement(TcommandmanagementKey pPk, Integer pOrden) {
		this.pk = pPk;
		this.orden = pOrden;
	}

	public TcommandmanagementKey getPk() {
		return pk;
	}

	public Integer getOrden() {
		return orden;
	}

	public String getUsacache() {
		return usacache;
	}

	public void setUsacache(String pUsacache) {
		this.usacache = pUsacache;
	}
}
