/*
 * Key of company and accounting date with no branch or fhasta, so a company has at most one row
 * per date.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.sql.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la fecha no contable: compania y fecha contable.
 */
@Embeddable
public class TnotdateaccountingKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	/**
	 * Compared through Date.equals, which checks the exact millisecond value.
	 */
	private Date fcontable;

	public TnotdateaccountingKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TnotdateaccountingKey)) {
			return false;
		}
		TnotdateaccountingKey k = (TnotdateaccountingKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(fcontable, k.fcontable);
	}

	@Override
	public int hashCode() {
		// The hash combines only the two key fields, matching what equals compares.
		return Objects.hash(cpersona_compania, fcontable);
	}
}
