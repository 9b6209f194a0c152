/*
 * Calendar key of company, branch, fhasta and accounting date. The accounting date is part of the
 * identity, so each date per branch and fhasta is a separate row.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del calendario contable: compania, sucursal, fhasta y fecha contable.
 */
@Embeddable
public class TdateaccountingKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer csucursal;

	private Timestamp fhasta;

	/**
	 * java.sql.Date equality compares the stored milliseconds, so two dates for the same day with
	 * different time parts are unequal.
	 */
	private Date fcontable;

	public TdateaccountingKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TdateaccountingKey)) {
			return false;
		}
		TdateaccountingKey k = (TdateaccountingKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csucursal, k.csucursal) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(fcontable, k.fcontable);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, csucursal, fhasta, fcontable);
	}
}
