/*
 * Single-field key for Tforeignexchange, wrapped in an embeddable so the entity can use
 * @EmbeddedId; keys match only when cautorizacion is equal or both are null.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la autorizacion de cambio especial.
 */
@Embeddable
public class TforeignexchangeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cautorizacion;

	public TforeignexchangeKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TforeignexchangeKey)) {
			return false;
		}
		TforeignexchangeKey k = (TforeignexchangeKey) o;
		return Objects.equals(cautorizacion, k.cautorizacion);
	}

	@Override
	public int hashCode() {
		// Objects.hash wraps the one value in an array, so a null cautorizacion hashes to 31, not
		// 0.
		return Objects.hash(cautorizacion);
	}
}
