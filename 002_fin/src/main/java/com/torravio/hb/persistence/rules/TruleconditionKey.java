/*
 * Key of one rule row; being the primary key, it allows one row per cregla, secuencia and campo,
 * so a campo occurs once per sequence of a rule.
 */
package com.torravio.hb.persistence.rules;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de una fila de regla: regla, secuencia y campo.
 */
@Embeddable
public class TruleconditionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cregla;

	private Integer secuencia;

	private String campo;

	public TruleconditionKey() {
	}

	public Integer getSecuencia() {
		return secuencia;
	}

	public String getCampo() {
		return campo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TruleconditionKey)) {
			return false;
		}
		TruleconditionKey k = (TruleconditionKey) o;
		// secuencia compares by Integer value, which == would not guarantee outside the boxing
		// cache.
		return Objects.equals(cregla, k.cregla) && Objects.equals(secuencia, k.secuencia)
				&& Objects.equals(campo, k.campo);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cregla, secuencia, campo);
	}
}
