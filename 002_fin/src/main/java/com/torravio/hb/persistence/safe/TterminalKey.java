/*
 * Key of Tterminal: rows for one cterminal are told apart by fhasta, and equals and hashCode both
 * need the two fields.
 */
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TTERMINALES: terminal y fhasta.
 */
@Embeddable
public class TterminalKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cterminal;

	private Timestamp fhasta;

	public TterminalKey() {
	}

	public String getCterminal() {
		return cterminal;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TterminalKey)) {
			return false;
		}
		TterminalKey k = (TterminalKey) o;
		return Objects.equals(cterminal, k.cterminal) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// With cterminal "A" and a null fhasta the hash is 31*(31+65)+0 = 2976.
		return Objects.hash(cterminal, fhasta);
	}
}
