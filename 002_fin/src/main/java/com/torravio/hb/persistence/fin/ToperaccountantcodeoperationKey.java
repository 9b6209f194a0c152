/*
 * Serves as the composite primary key, embedded in an entity, that identifies a row by subsystem,
 * accounting classification and operation state. Equality and hashing cover all three fields, so
 * the persistence context and hash-based collections treat two keys as one row only when every
 * field matches.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave del codigo contable por estado de operacion: subsistema, clasificacion contable y estado de
 * operacion.
 */
@Embeddable
public class ToperaccountantcodeoperationKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String cclasificacioncontable;

	private String cestadooperacion;

	public ToperaccountantcodeoperationKey() {
	}

	/**
	 * Builds a lookup key in one step. The no-argument constructor stays for the persistence
	 * provider, which fills the fields directly.
	 */
	public ToperaccountantcodeoperationKey(String pCsubsistema, String pCclasificacioncontable,
			String pCestadooperacion) {
		this.csubsistema = pCsubsistema;
		this.cclasificacioncontable = pCclasificacioncontable;
		this.cestadooperacion = pCestadooperacion;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ToperaccountantcodeoperationKey)) {
			return false;
		}
		ToperaccountantcodeoperationKey k = (ToperaccountantcodeoperationKey) o;
		return Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(cclasificacioncontable, k.cclasificacioncontable)
				&& Objects.equals(cestadooperacion, k.cestadooperacion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, cclasificacioncontable, cestadooperacion);
	}
}
