/*
 * JPA entity giving each quota key its due date, fvencimiento.
 */
package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Cuota de una cuenta (TCUOTASCUENTA) con su fecha de vencimiento.
 */
@Entity
public class Tquotasaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TquotasaccountKey pk;

	/**
	 * DATE temporal type keeps only the calendar day of the due date, not its time.
	 */
	@Temporal(TemporalType.DATE)
	private Date fvencimiento;

	public Tquotasaccount() {
	}
}
