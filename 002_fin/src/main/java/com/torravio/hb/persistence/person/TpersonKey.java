/*
 * Person key that combines a code and fhasta, with a getter for the code only; equality requires
 * both to match.
 */
package com.torravio.hb.persistence.person;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la persona: codigo de persona y fhasta.
 */
@Embeddable
public class TpersonKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona;

	private Timestamp fhasta;

	public TpersonKey() {
	}

	public Integer getCpersona() {
		return cpersona;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TpersonKey)) {
			return false;
		}
		TpersonKey k = (TpersonKey) o;
		// Null on both sides counts as a match, and fhasta is compared exactly, nanoseconds
		// included.
		return Objects.equals(cpersona, k.cpersona) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona, fhasta);
	}
}
