/*
 * Composite key for a query transaction row. fhasta joins subsistema, transaccion and version in
 * the identity, so one transaction version can have several rows that differ only in fhasta.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la transaccion de consulta: subsistema, transaccion, version y fhasta.
 */
@Embeddable
public class TconsulttransactioncompanyKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Timestamp fhasta;

	public TconsulttransactioncompanyKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TconsulttransactioncompanyKey)) {
			return false;
		}
		TconsulttransactioncompanyKey k = (TconsulttransactioncompanyKey) o;
		// Timestamp equality includes nanoseconds, so fhasta values that differ only in
		// nanoseconds give different keys, and all four parts must match.
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, fhasta);
	}
}
