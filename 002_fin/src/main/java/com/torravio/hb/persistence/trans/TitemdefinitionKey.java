/*
 * Composite key of TTRANSACCIONRUBROSDEFINICION. Besides equality, it exposes its four parts
 * through getters, so code holding a Titemdefinition can read which transaction version and rubro
 * it defines.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TTRANSACCIONRUBROSDEFINICION: subsistema, transaccion, version y rubro.
 */
@Embeddable
public class TitemdefinitionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	public TitemdefinitionKey() {
	}

	/**
	 * TitemtransactionidKey has the same four parts, so a caller can build either key from the
	 * same values.
	 */
	public TitemdefinitionKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion,
			Integer pRubro) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.rubro = pRubro;
	}

	public String getCsubsistema() {
		return csubsistema;
	}

	public String getCtransaccion() {
		return ctransaccion;
	}

	public String getVersiontransaccion() {
		return versiontransaccion;
	}

	public Integer getRubro() {
		return rubro;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TitemdefinitionKey)) {
			return false;
		}
		TitemdefinitionKey k = (TitemdefinitionKey) o;
		// Comparison is by value, so a key built with new TitemdefinitionKey("S","T","1",5) equals
		// one JPA loaded with those values and hashes alike.
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro);
	}
}
