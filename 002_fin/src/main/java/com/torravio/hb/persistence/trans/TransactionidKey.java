/*
 * Key of subsistema, transaccion and version alone. The item, command and consult keys extend this
 * triple with rubro, secuencia, comando or fhasta.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del identificador de una transaccion: subsistema, transaccion y version.
 */
@Embeddable
public class TransactionidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	public TransactionidKey() {
	}

	/**
	 * A key made with this constructor matches a loaded row only when all three strings are equal.
	 * Case counts, since String.equals is case-sensitive.
	 */
	public TransactionidKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TransactionidKey)) {
			return false;
		}
		TransactionidKey k = (TransactionidKey) o;
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion);
	}
}
