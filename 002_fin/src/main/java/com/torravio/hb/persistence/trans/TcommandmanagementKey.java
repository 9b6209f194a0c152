/*
 * Composite key for a transaction's command registration. The command itself, read through
 * getComando, is one of the four key parts.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de los comandos de una transaccion: subsistema, transaccion, version y la clase del
 * comando.
 */
@Embeddable
public class TcommandmanagementKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private String comando;

	public TcommandmanagementKey() {
	}

	public String getComando() {
		return comando;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcommandmanagementKey)) {
			return false;
		}
		TcommandmanagementKey k = (TcommandmanagementKey) o;
		// Because comando is part of equality, the same comando under the same subsistema,
		// transaccion and version maps to a single key, while a different comando gives a
		// different row.
		return Objects.equals(csubsistema, k.csubsistema) && Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion) && Objects.equals(comando, k.comando);
	}

	@Override
	public int hashCode() {
		return Objects.hash(csubsistema, ctransaccion, versiontransaccion, comando);
	}
}
