/*
 * Value key of company and user, with a constructor that builds it in one call.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la caja multiple: compania y usuario.
 */
@Embeddable
public class TmultipletransactioncashierKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String cusuario;

	public TmultipletransactioncashierKey() {
	}

	/**
	 * Company first, then user; both stored unchecked.
	 */
	public TmultipletransactioncashierKey(Integer pCpersona_compania, String pCusuario) {
		this.cpersona_compania = pCpersona_compania;
		this.cusuario = pCusuario;
	}

	/**
	 * Objects.equals on both parts lets nulls match; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TmultipletransactioncashierKey)) {
			return false;
		}
		TmultipletransactioncashierKey k = (TmultipletransactioncashierKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cusuario, k.cusuario);
	}

	/**
	 * Same two fields as equals, so equal keys share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cusuario);
	}
}
