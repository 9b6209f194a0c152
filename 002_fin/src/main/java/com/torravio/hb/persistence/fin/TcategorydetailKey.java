/*
 * Composite identifier made of categoria, cgrupobalance and cpersona_compania, set once through
 * the three-argument constructor or by JPA. With no setters, its hash stays stable while it sits
 * in a hash-based collection.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCATEGORIASDETALLE: categoria, grupo de balance y compania.
 */
@Embeddable
public class TcategorydetailKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoria;

	private String cgrupobalance;

	private Integer cpersona_compania;

	public TcategorydetailKey() {
	}

	public TcategorydetailKey(String pCategoria, String pCgrupobalance, Integer pCpersona_compania) {
		this.categoria = pCategoria;
		this.cgrupobalance = pCgrupobalance;
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getCgrupobalance() {
		return cgrupobalance;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	/**
	 * The components match TnonaccrualcategoryKey's by name and type, but equals accepts only this
	 * class, so keys of the two types never compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcategorydetailKey)) {
			return false;
		}
		TcategorydetailKey k = (TcategorydetailKey) o;
		return Objects.equals(categoria, k.categoria) && Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	@Override
	public int hashCode() {
		return Objects.hash(categoria, cgrupobalance, cpersona_compania);
	}
}
