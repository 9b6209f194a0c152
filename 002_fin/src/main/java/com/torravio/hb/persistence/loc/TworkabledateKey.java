/*
 * Key of company, branch, fhasta and non-working date, so each date is recorded per branch and per
 * fhasta; all four fields decide equality.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del dia no laborable: compania, sucursal, fhasta y fecha no laborable.
 */
@Embeddable
public class TworkabledateKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer csucursal;

	private Timestamp fhasta;

	private Date fnolaborable;

	public TworkabledateKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TworkabledateKey)) {
			return false;
		}
		TworkabledateKey k = (TworkabledateKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csucursal, k.csucursal) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(fnolaborable, k.fnolaborable);
	}

	@Override
	public int hashCode() {
		// Objects.hash takes the four fields in declaration order, the same fields equals
		// compares, so equal keys always hash alike, nulls included.
		return Objects.hash(cpersona_compania, csucursal, fhasta, fnolaborable);
	}
}
