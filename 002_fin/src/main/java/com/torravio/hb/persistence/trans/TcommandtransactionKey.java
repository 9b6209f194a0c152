/*
 * Composite key of TCOMANDOSTRANSACCION. Unlike the item command key it has no rubro, so a command
 * is identified by transaction version and secuencia only.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCOMANDOSTRANSACCION: subsistema, transaccion, version y secuencia del comando.
 */
@Embeddable
public class TcommandtransactionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer secuencia;

	public TcommandtransactionKey() {
	}

	/**
	 * Any part passed as null is stored as null and then compared as null, matching only another
	 * null.
	 */
	public TcommandtransactionKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion,
			Integer pSecuencia) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.secuencia = pSecuencia;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcommandtransactionKey)) {
			return false;
		}
		TcommandtransactionKey k = (TcommandtransactionKey) o;
		// Keys ("S1","T","1",1) and ("S1","T","1",2) differ only in secuencia, so this returns
		// false for them.
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(secuencia, k.secuencia);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, secuencia);
	}
}
