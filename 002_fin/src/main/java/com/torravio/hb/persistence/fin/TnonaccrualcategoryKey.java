/*
 * Three-column embedded identifier of categoria, cgrupobalance and cpersona_compania, filled only
 * by JPA since it has neither constructor arguments nor setters. Equality and hashing use all
 * three columns.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la categoria sin devengamiento: categoria, grupo de balance y compania.
 */
@Embeddable
public class TnonaccrualcategoryKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoria;

	private String cgrupobalance;

	private Integer cpersona_compania;

	public TnonaccrualcategoryKey() {
	}

	/**
	 * Its components mirror TcategorydetailKey's, but instanceof limits equality to this class, so
	 * the two key types are never interchangeable in maps.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TnonaccrualcategoryKey)) {
			return false;
		}
		TnonaccrualcategoryKey k = (TnonaccrualcategoryKey) o;
		return Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	@Override
	public int hashCode() {
		return Objects.hash(categoria, cgrupobalance, cpersona_compania);
	}
}
