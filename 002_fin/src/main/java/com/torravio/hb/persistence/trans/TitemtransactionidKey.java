/*
 * Key made of subsistema, transaccion, version and rubro, compared and hashed over all four values
 * so it can serve as an embedded id.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del identificador de un rubro: subsistema, transaccion, version y rubro.
 */
@Embeddable
public class TitemtransactionidKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	public TitemtransactionidKey() {
	}

	/**
	 * rubro is passed as Integer, so it can be null, and a key with a null rubro equals only
	 * another key whose rubro is also null.
	 */
	public TitemtransactionidKey(String pCsubsistema, String pCtransaccion, String pVersiontransaccion,
			Integer pRubro) {
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.rubro = pRubro;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TitemtransactionidKey)) {
			return false;
		}
		TitemtransactionidKey k = (TitemtransactionidKey) o;
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro);
	}

	@Override
	public int hashCode() {
		// Objects.hash runs over the same fields as equals, so equal keys always get equal hash
		// codes.
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, rubro);
	}
}
