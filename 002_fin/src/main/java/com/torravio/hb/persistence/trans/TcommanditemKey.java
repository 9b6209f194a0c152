/*
 * Composite key of TCOMANDOSRUBRO, built either empty for JPA or with all five parts at once.
 * equals and hashCode use every part.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TCOMANDOSRUBRO: subsistema, transaccion, version, rubro y secuencia del comando.
 */
@Embeddable
public class TcommanditemKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	/**
	 * secuencia sets several commands apart under one rubro, so keys that differ only in secuencia
	 * are distinct rows.
	 */
	private Integer secuencia;

	public TcommanditemKey() {
	}

	public TcommanditemKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion,
			Integer pRubro, Integer pSecuencia) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.rubro = pRubro;
		this.secuencia = pSecuencia;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcommanditemKey)) {
			return false;
		}
		TcommanditemKey k = (TcommanditemKey) o;
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(secuencia, k.secuencia);
	}

	@Override
	public int hashCode() {
		// Objects.hash treats null parts as 0, so keys built with nulls still hash consistently
		// with equals.
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro, secuencia);
	}
}
