/*
 * Single-field embedded key wrapping the accounting group code; equality compares only that code.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la agrupacion contable.
 */
@Embeddable
public class TaccountinggroupidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cagrupacioncontable;

	public TaccountinggroupidKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountinggroupidKey)) {
			return false;
		}
		TaccountinggroupidKey k = (TaccountinggroupidKey) o;
		return Objects.equals(cagrupacioncontable, k.cagrupacioncontable);
	}

	@Override
	public int hashCode() {
		// Objects.hash wraps the code in an array, so the result is 31 plus the code's hash, or 31
		// when the code is null.
		return Objects.hash(cagrupacioncontable);
	}
}
