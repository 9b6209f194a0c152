/*
 * Key of Tusercompanyid; since the cpersona_compania and cusuario pair is unique, a user has one
 * ccodigousuario per company.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del usuario de una compania: compania y usuario.
 */
@Embeddable
public class TusercompanyidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String cusuario;

	public TusercompanyidKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TusercompanyidKey)) {
			return false;
		}
		TusercompanyidKey k = (TusercompanyidKey) o;
		// Both parts must match; a null company matches only another null.
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cusuario, k.cusuario);
	}

	@Override
	public int hashCode() {
		// Example: company 5 with a null cusuario hashes to 31*(31+5)+0 = 1116.
		return Objects.hash(cpersona_compania, cusuario);
	}
}
