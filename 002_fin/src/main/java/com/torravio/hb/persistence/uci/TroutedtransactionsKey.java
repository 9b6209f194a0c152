/*
 * Composite embedded key of a routed transaction, made of the transaction id, the channel and the
 * fhasta timestamp. Both equals and hashCode use all three fields, so two keys match only when all
 * three are equal, with nulls matching nulls.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la transaccion enrutada: id de transaccion (mensaje), canal y fhasta.
 */
@Embeddable
public class TroutedtransactionsKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idtransaccion;

	private String ccanal;

	private Timestamp fhasta;

	public TroutedtransactionsKey() {
	}

	public TroutedtransactionsKey(String pIdtransaccion, String pCcanal, Timestamp pFhasta) {
		this.idtransaccion = pIdtransaccion;
		this.ccanal = pCcanal;
		this.fhasta = pFhasta;
	}

	/**
	 * A null argument fails the instanceof test and gives false. Timestamp.equals also compares
	 * nanoseconds, so two fhasta values that differ only there make distinct keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TroutedtransactionsKey)) {
			return false;
		}
		TroutedtransactionsKey k = (TroutedtransactionsKey) o;
		return Objects.equals(idtransaccion, k.idtransaccion) && Objects.equals(ccanal, k.ccanal)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idtransaccion, ccanal, fhasta);
	}
}
