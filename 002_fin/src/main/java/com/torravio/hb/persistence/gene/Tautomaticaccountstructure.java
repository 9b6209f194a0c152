package com.torravio.hb.persistence.gene;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Parte de la estructura de una cuenta automatica: el metodo del movimiento que da su valor,
 * en el orden de "orden" (columna de la clave, leida tambien aqui para ordenar en HQL).
 */
@Entity
public class Tautomaticaccountstructure implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TautomaticaccountstructureKey pk;

	/**
	 * Maps the same column as the key's orden, so it is read-only here. The key's value is the one
	 * written, since JPA rejects two writable mappings of one column.
	 */
	@Column(name = "orden", insertable = false, updatable = false)
	private Integer orden;

	private String metodo;

	private String usacache;

	public Tautomaticaccountstructure() {
	}

	public String getMetodo() {
		return metodo;
	}

	public String getUsacache() {
		return usacache;
	}
}
