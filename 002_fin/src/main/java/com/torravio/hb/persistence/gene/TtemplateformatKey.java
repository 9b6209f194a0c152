/*
 * Six-field embedded key of a template format: language, company, subsystem, transaction,
 * transaction version and validity end. The full constructor fills them in that order, and equals
 * and hashCode cover all six, so a template is found only when every part matches, the version
 * string and exact fhasta included.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TFORMATOPLANTILLA: idioma, compania, subsistema, transaccion, version y fhasta.
 */
@Embeddable
public class TtemplateformatKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cidioma;

	private Integer cpersona_compania;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Timestamp fhasta;

	public TtemplateformatKey() {
	}

	/**
	 * Transaction and version are separate Strings in the fourth and fifth places; passing them
	 * swapped still compiles.
	 */
	public TtemplateformatKey(String pCidioma, Integer pCpersona_compania, String pCsubsistema,
			String pCtransaccion, String pVersiontransaccion, Timestamp pFhasta) {
		this.cidioma = pCidioma;
		this.cpersona_compania = pCpersona_compania;
		this.csubsistema = pCsubsistema;
		this.ctransaccion = pCtransaccion;
		this.versiontransaccion = pVersiontransaccion;
		this.fhasta = pFhasta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TtemplateformatKey)) {
			return false;
		}
		TtemplateformatKey k = (TtemplateformatKey) o;
		return Objects.equals(cidioma, k.cidioma) && Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Six nulls hash to 31 to the sixth power, 887503681.
		return Objects.hash(cidioma, cpersona_compania, csubsistema, ctransaccion, versiontransaccion, fhasta);
	}
}
