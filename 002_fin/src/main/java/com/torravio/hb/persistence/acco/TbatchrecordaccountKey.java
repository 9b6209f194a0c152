/*
 * Embeddable key of a batch record for an account: the six accounting-date-per-account fields plus
 * a code to process and a batch record date. The persistence provider fills the fields through the
 * no-argument constructor. equals and hashCode cover all eight parts.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Clave del registro batch por cuenta: los campos de la fecha contable por cuenta, codigo a
 * procesar y fecha de registro batch.
 */
@Embeddable
public class TbatchrecordaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccuenta;

	private String csubsistema;

	private String csubsistema_transaccion;

	private String ctransaccion;

	private String versiontransaccion;

	private Integer cpersona_compania;

	private String ccodigoprocesar;

	/**
	 * Mapped as DATE, so only the calendar day is stored. In memory, two Date values on the same
	 * day with different times are still unequal, because Date equality compares milliseconds.
	 */
	@Temporal(TemporalType.DATE)
	private Date fregistrobatch;

	public TbatchrecordaccountKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TbatchrecordaccountKey)) {
			return false;
		}
		TbatchrecordaccountKey k = (TbatchrecordaccountKey) o;
		return Objects.equals(ccuenta, k.ccuenta) && Objects.equals(csubsistema, k.csubsistema)
				&& Objects.equals(csubsistema_transaccion, k.csubsistema_transaccion)
				&& Objects.equals(ctransaccion, k.ctransaccion)
				&& Objects.equals(versiontransaccion, k.versiontransaccion)
				&& Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ccodigoprocesar, k.ccodigoprocesar)
				&& Objects.equals(fregistrobatch, k.fregistrobatch);
	}

	@Override
	public int hashCode() {
		return Objects.hash(ccuenta, csubsistema, csubsistema_transaccion, ctransaccion, versiontransaccion,
				cpersona_compania, ccodigoprocesar, fregistrobatch);
	}
}
