package com.torravio.hb.persistence.acco.loan;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta de prestamo (TCUENTAPRESTAMOS): estado de operacion y base de calculo.
 */
@Entity
public class Tloanaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TloanaccountKey pk;

	private String cestadooperacion;

	private String cbasecalculo;

	public Tloanaccount() {
	}

	/**
	 * Only cestadooperacion has a getter; cbasecalculo is read and written by JPA through the
	 * field.
	 */
	public String getCestadooperacion() {
		return cestadooperacion;
	}
}
