/*
 * Six-part composite key whose constructor fills every column at once, so callers can build a
 * lookup key in one step. Equals and hashCode cover all six fields, so templates that differ in
 * any one of them, fhasta included, are distinct.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TFORMATOPLANTILLAXML: idioma, compania, transaccion, subsistema, version y fhasta.
 */
@Embeddable
public class TxmltemplateformatKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cidioma;

	private Integer cpersona_compania;

	private String ctransaccion;

	private String csubsistema;

	private String versiontransaccion;

	/**
	 * Timestamp equality also compares nanoseconds, but its hashCode ignores them, so keys that
	 * differ only in nanos are unequal yet hash alike.
	 */
	private Timestamp fhasta;

	public TxmltemplateformatKey() {
	}

	/**
	 * Arguments are stored as given; a null in any position stays null and compares equal only to
	 * another null.
	 */
	public TxmltemplateformatKey(String pCidioma, Integer pCpersona_compania, String pCtransaccion,
			String pCsubsistema, String pVersiontransaccion, Timestamp pFhasta) {
		this.cidioma = pCidioma;
		this.cpersona_compania = pCpersona_compania;
		this.ctransaccion = pCtransaccion;
		this.csubsistema = pCsubsistema;
		this.versiontransaccion = pVersiontransaccion;
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TxmltemplateformatKey)) {
			return false;
		}
		TxmltemplateformatKey k = (TxmltemplateformatKey) o;
		return Objects.equals(cidioma, k.cidioma) && Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ctransaccion, k.ctransaccion) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cidioma, cpersona_compania, ctransaccion, csubsistema, versiontransaccion, fhasta);
	}
}
