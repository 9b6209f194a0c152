/*
 * Embedded key of a company system parameter: company, parameter code and validity end. It has a
 * constructor that builds a lookup from all three at once and value equality over the same fields.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del parametro de sistema por compania: compania, parametro y fhasta.
 */
@Embeddable
public class TsystemparametercompanyKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String cparametro;

	private Timestamp fhasta;

	public TsystemparametercompanyKey() {
	}

	/**
	 * Lookups through this key match only when pFhasta equals the stored Timestamp exactly,
	 * nanoseconds included; a null pFhasta matches only a null stored value.
	 */
	public TsystemparametercompanyKey(Integer pCpersona_compania, String pCparametro, Timestamp pFhasta) {
		this.cpersona_compania = pCpersona_compania;
		this.cparametro = pCparametro;
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TsystemparametercompanyKey)) {
			return false;
		}
		TsystemparametercompanyKey k = (TsystemparametercompanyKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(cparametro, k.cparametro) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, cparametro, fhasta);
	}
}
