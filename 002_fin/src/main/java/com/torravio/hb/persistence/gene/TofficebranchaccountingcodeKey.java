/*
 * Embedded key of the office and branch accounting code: company, office and branch as Integers.
 * It has a three-argument constructor for building lookups and full-value equality for matching
 * loaded rows.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del codigo contable de oficina y sucursal: compania, oficina y sucursal.
 */
@Embeddable
public class TofficebranchaccountingcodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer coficina;

	private Integer csucursal;

	public TofficebranchaccountingcodeKey() {
	}

	/**
	 * Arguments go in the order company, office, branch. Swapping office and branch compiles
	 * because all three are Integer, yet it finds another row.
	 */
	public TofficebranchaccountingcodeKey(Integer pCpersona_compania, Integer pCoficina, Integer pCsucursal) {
		this.cpersona_compania = pCpersona_compania;
		this.coficina = pCoficina;
		this.csucursal = pCsucursal;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TofficebranchaccountingcodeKey)) {
			return false;
		}
		TofficebranchaccountingcodeKey k = (TofficebranchaccountingcodeKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(coficina, k.coficina)
				&& Objects.equals(csucursal, k.csucursal);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, coficina, csucursal);
	}
}
