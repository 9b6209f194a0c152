/*
 * Embedded key of Tbranchofficeaccounting, made of company, branch and office codes. Equality and
 * hash cover all three Integer fields, so a lookup key must give the same three values, with nulls
 * matching nulls.
 */
package com.torravio.hb.persistence.wildcard;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania, sucursal y oficina.
 */
@Embeddable
public class TbranchofficeaccountingKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer csucursal;

	private Integer coficina;

	public TbranchofficeaccountingKey() {
	}

	public TbranchofficeaccountingKey(Integer pCpersona_compania, Integer pCsucursal, Integer pCoficina) {
		this.cpersona_compania = pCpersona_compania;
		this.csucursal = pCsucursal;
		this.coficina = pCoficina;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TbranchofficeaccountingKey)) {
			return false;
		}
		TbranchofficeaccountingKey k = (TbranchofficeaccountingKey) o;
		// Objects.equals compares Integer values, not references, so keys built from separately
		// boxed numbers such as 2, 5 and 10 still match.
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csucursal, k.csucursal) && Objects.equals(coficina, k.coficina);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csucursal, coficina);
	}
}
