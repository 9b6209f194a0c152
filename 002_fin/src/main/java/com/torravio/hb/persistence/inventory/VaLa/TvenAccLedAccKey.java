/*
 * Key of company plus supplier-type code, used as the embedded identity; both fields must match,
 * by null-safe comparison, for two keys to be equal.
 */
package com.torravio.hb.persistence.inventory.VaLa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania y tipo de proveedor.
 */
@Embeddable
public class TvenAccLedAccKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ctipoproveedor;

	public TvenAccLedAccKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TvenAccLedAccKey)) {
			return false;
		}
		TvenAccLedAccKey k = (TvenAccLedAccKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ctipoproveedor, k.ctipoproveedor);
	}

	@Override
	public int hashCode() {
		// The hash mixes the same two fields that equals checks, so equal keys land in the same
		// bucket.
		return Objects.hash(cpersona_compania, ctipoproveedor);
	}
}
