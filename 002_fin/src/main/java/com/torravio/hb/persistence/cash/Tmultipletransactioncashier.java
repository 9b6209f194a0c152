/*
 * JPA entity holding a cash and a cheque balance per company and user key, plus three String
 * fields naming an originating subsystem, transaction and version. The balances can be read and
 * replaced; the origin fields can only be written here.
 */
package com.torravio.hb.persistence.cash;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Caja multiple: saldos de efectivo y de cheques, y la transaccion que los movio.
 */
@Entity
public class Tmultipletransactioncashier implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TmultipletransactioncashierKey pk;

	/**
	 * Replaced wholesale by its setter; no arithmetic or null check happens in this class.
	 */
	private BigDecimal saldoefectivo;

	private BigDecimal saldocheques;

	private String csubsistema_origen;

	private String ctransaccion_origen;

	private String versiontransaccion_origen;

	public Tmultipletransactioncashier() {
	}

	public BigDecimal getSaldoefectivo() {
		return saldoefectivo;
	}

	public void setSaldoefectivo(BigDecimal pSaldoefectivo) {
		this.saldoefectivo = pSaldoefectivo;
	}

	public BigDecimal getSaldocheques() {
		return saldocheques;
	}

	public void setSaldocheques(BigDecimal pSaldocheques) {
		this.saldocheques = pSaldocheques;
	}

	/**
	 * Origin fields have setters only and are not validated.
	 */
	public void setCsubsistema_origen(String pCsubsistema_origen) {
		this.csubsistema_origen = pCsubsistema_origen;
	}

	public void setCtransaccion_origen(String pCtransaccion_origen) {
		this.ctransaccion_origen = pCtransaccion_origen;
	}

	public void setVersiontransaccion_origen(String pVersiontransaccion_origen) {
		this.versiontransaccion_origen = pVersiontransaccion_origen;
	}
}
