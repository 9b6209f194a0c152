/*
 * Embeddable key over company, cplantilla and fhasta, compared and hashed by value.
 */
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCUENTASPORCOBRARPLANTILLAS: compania, plantilla y fhasta.
 */
@Embeddable
public class TempletereceiveaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer cplantilla;

	private Timestamp fhasta;

	public TempletereceiveaccountKey() {
	}

	/**
	 * Objects.equals lets null parts match; other types and null return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TempletereceiveaccountKey)) {
			return false;
		}
		TempletereceiveaccountKey k = (TempletereceiveaccountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cplantilla, k.cplantilla) && Objects.equals(fhasta, k.fhasta);
	}

	/**
	 * Same three fields as equals, so equal keys hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cplantilla, fhasta);
	}
}
