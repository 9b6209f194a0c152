/*
 * Four-column key for a screen template. Equality and hash use subsystem, transaction, version and
 * company together, so a change in any one part names a different template.
 */
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la plantilla de pantalla: subsistema, transaccion, version y compania.
 */
@Embeddable
public class TtemplatexmlKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer cpersona_compania;

	public TtemplatexmlKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TtemplatexmlKey)) {
			return false;
		}
		TtemplatexmlKey k = (TtemplatexmlKey) o;
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	@Override
	public int hashCode() {
		// Objects.hash folds the four values in this order with factor 31 and counts a null as 0,
		// so field order changes the result but not equals.
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, cpersona_compania);
	}
}
