package com.torravio.hb.persistence.rules;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Fila de una regla: en la secuencia dada, una condicion (campo, operador, tipo de dato y valor
 * con que se compara el parametro del mismo nombre) o un resultado (campo y valor que la regla
 * devuelve cuando se cumplen todas las condiciones de la secuencia).
 */
@Entity
public class Trulecondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id sits on a field, so JPA uses field access and fills these columns without setters.
	 */
	@EmbeddedId
	private TruleconditionKey pk;

	private String operador;

	private String tipo;

	private String tipodato;

	private String valor;

	public Trulecondition() {
	}

	/**
	 * Exposes the key so that secuencia and campo can be read through it.
	 */
	public TruleconditionKey getPk() {
		return pk;
	}

	public String getOperador() {
		return operador;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTipodato() {
		return tipodato;
	}

	public String getValor() {
		return valor;
	}
}
