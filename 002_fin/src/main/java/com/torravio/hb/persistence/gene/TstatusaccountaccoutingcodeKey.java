/*
 * Embedded key pairing a subsystem with an account status, compared and hashed over both fields so
 * that one subsystem and status pair maps to a single accounting code row.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del codigo contable por estatus: subsistema y estatus de cuenta.
 */
@Embeddable
public class TstatusaccountaccoutingcodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String cestatuscuenta;

	public TstatusaccountaccoutingcodeKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TstatusaccountaccoutingcodeKey)) {
			return false;
		}
		TstatusaccountaccoutingcodeKey k = (TstatusaccountaccoutingcodeKey) o;
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(cestatuscuenta, k.cestatuscuenta);
	}

	@Override
	public int hashCode() {
		// With subsystem and status both null the hash is 961.
		return Objects.hash(csubsistema, cestatuscuenta);
	}
}
