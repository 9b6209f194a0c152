/*
 * Composite key for item descriptions, with cidioma compared first and fhasta last. Every one of
 * the six parts must match for two keys to be equal.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la descripcion de un rubro: idioma, subsistema, transaccion, version, rubro y
 * fhasta.
 */
@Embeddable
public class TitemtransactionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cidioma;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer rubro;

	private Timestamp fhasta;

	public TitemtransactionKey() {
	}

	/**
	 * The constructor fills all six parts, so a lookup key for a given language and fhasta can be
	 * built in one call. A null part matches only another null.
	 */
	public TitemtransactionKey(String pCidioma, String pCsubsistema, String pCtransaccion,
			String pVersiontransaccion, Integer pRubro, Timestamp pFhasta) {
		this.cidioma = pCidioma;
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.rubro = pRubro;
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TitemtransactionKey)) {
			return false;
		}
		TitemtransactionKey k = (TitemtransactionKey) o;
		return Objects.equals(cidioma, k.cidioma) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(rubro, k.rubro)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// The fields hashed here must stay the same as those compared in equals, or equal keys
		// could hash differently.
		return Objects.hash(cidioma, csubsistema, ctransaccion, versiontransaccion, rubro, fhasta);
	}
}
