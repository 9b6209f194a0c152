/*
 * Single-field key wrapped as an embeddable; equality comes down to comparing cpersona, and two
 * null codes count as equal.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la informacion de persona juridica.
 */
@Embeddable
public class TbasicinformationjuridicalKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona;

	public TbasicinformationjuridicalKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TbasicinformationjuridicalKey)) {
			return false;
		}
		TbasicinformationjuridicalKey k = (TbasicinformationjuridicalKey) o;
		return Objects.equals(cpersona, k.cpersona);
	}

	@Override
	public int hashCode() {
		// Objects.hash wraps the one value, so cpersona 5 hashes to 31+5 = 36, not to 5.
		return Objects.hash(cpersona);
	}
}
