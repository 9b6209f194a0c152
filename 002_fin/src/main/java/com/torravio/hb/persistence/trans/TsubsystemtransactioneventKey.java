/*
 * Key of event, subsystem, company and fhasta. All four must match for equality, so one event can
 * map to different transactions per company or per fhasta.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de un evento de subsistema: evento, subsistema, compania y fhasta.
 */
@Embeddable
public class TsubsystemtransactioneventKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cevento;

	private String csubsistema;

	private Integer cpersona_compania;

	/**
	 * fhasta compares with nanosecond precision through Timestamp.equals. So keys that differ only
	 * there, or only in cpersona_compania such as 1 versus 2, are unequal.
	 */
	private Timestamp fhasta;

	public TsubsystemtransactioneventKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TsubsystemtransactioneventKey)) {
			return false;
		}
		TsubsystemtransactioneventKey k = (TsubsystemtransactioneventKey) o;
		return Objects.equals(cevento, k.cevento) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cevento, csubsistema, cpersona_compania, fhasta);
	}
}
