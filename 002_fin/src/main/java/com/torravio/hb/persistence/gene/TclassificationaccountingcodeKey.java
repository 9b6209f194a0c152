/*
 * Embedded key pairing a subsystem with an accounting classification. It has the same two fields
 * as the classification key but is a distinct type, and equals rejects any object that is not this
 * class or a subclass.
 */
package com.torravio.hb.persistence.gene;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del codigo contable por clasificacion: subsistema y clasificacion contable.
 */
@Embeddable
public class TclassificationaccountingcodeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String cclasificacioncontable;

	public TclassificationaccountingcodeKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TclassificationaccountingcodeKey)) {
			return false;
		}
		TclassificationaccountingcodeKey k = (TclassificationaccountingcodeKey) o;
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cclasificacioncontable, k.cclasificacioncontable);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, cclasificacioncontable);
	}
}
