/*
 * Embedded key of a concept per language and validity end. The validity end is held as a
 * Timestamp, so equality also depends on its fractional seconds.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del concepto: concepto, idioma y fhasta.
 */
@Embeddable
public class TconceptKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cconcepto;

	private String cidioma;

	private Timestamp fhasta;

	public TconceptKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TconceptKey)) {
			return false;
		}
		TconceptKey k = (TconceptKey) o;
		// Timestamp.equals also compares nanoseconds, so an fhasta differing only below the
		// millisecond makes a different key.
		return Objects.equals(cconcepto, k.cconcepto) && Objects.equals(cidioma, k.cidioma)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cconcepto, cidioma, fhasta);
	}
}
