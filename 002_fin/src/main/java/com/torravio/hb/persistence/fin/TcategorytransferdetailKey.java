/*
 * Two-column embedded identifier of categoria and cgrupobalance. It has no constructor arguments
 * or setters, so its values arrive only through JPA field access.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCATEGORIATRASPASOSDETALLE: categoria y grupo de balance.
 */
@Embeddable
public class TcategorytransferdetailKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoria;

	private String cgrupobalance;

	public TcategorytransferdetailKey() {
	}

	/**
	 * Both columns must match position by position: categoria A with cgrupobalance B and the
	 * reverse give unequal keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcategorytransferdetailKey)) {
			return false;
		}
		TcategorytransferdetailKey k = (TcategorytransferdetailKey) o;
		return Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance);
	}

	@Override
	public int hashCode() {
		return Objects.hash(categoria, cgrupobalance);
	}
}
