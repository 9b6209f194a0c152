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

	public TcommandmanagementKey getPk() {
		return pk;
	}

	public String getUsacache() {
		return usacache;
	}
}
