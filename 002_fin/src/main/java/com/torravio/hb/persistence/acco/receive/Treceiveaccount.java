package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta por cobrar: mensaje original y monto pendiente, vigente desde fdesde.
 */
@Entity
public class Treceiveaccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TreceiveaccountKey pk;

	private Timestamp fdesde;

	private String numeromensaje_original;

	private BigDecimal montopendiente;

	public Treceiveaccount() {
	}

	public TreceiveaccountKey getPk() {
		return pk;
	}

	/**
	 * Copia superficial: nueva instancia con los mismos valores y una copia de la clave.
	 */
	public Treceiveaccount cloneMe() {
		Treceiveaccount c = new Treceiveaccount();
		// With no key, the copy has no key either.
		if (pk != null) {
			// This is a new key object, so setting fhasta or fparticion on the clone's key leaves
			// the original untouched. The Timestamp instance itself is shared.
			c.pk = new TreceiveaccountKey(pk.getFhasta(), pk.getFparticion());
		}
		c.fdesde = fdesde;
		c.numeromensaje_original = numeromensaje_original;
		c.montopendiente = montopendiente;
		return c;
	}

	public void setFdesde(Timestamp pFdesde) {
		this.fdesde = pFdesde;
	}

	public String getNumeromensaje_original() {
		return numeromensaje_original;
	}

	public BigDecimal getMontopendiente() {
		return montopendiente;
	}
}
