/*
 * Composite key of the value-date balance: a value-date limit stored as a SQL DATE and a partition
 * string, compared and hashed together so a lookup matches only when both agree.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Clave del saldo por fecha valor: fecha valor hasta y particion.
 */
@Embeddable
public class TvaluedatebalanceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	@Temporal(TemporalType.DATE)
	private Date fvalorhasta;

	private String particion;

	public TvaluedatebalanceKey() {
	}

	public Date getFvalorhasta() {
		return fvalorhasta;
	}

	public void setParticion(String pParticion) {
		this.particion = pParticion;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TvaluedatebalanceKey)) {
			return false;
		}
		TvaluedatebalanceKey k = (TvaluedatebalanceKey) o;
		// Date.equals compares millisecond instants, so a key holding the same day with a
		// different time of day does not match a loaded key.
		return Objects.equals(fvalorhasta, k.fvalorhasta) && Objects.equals(particion, k.particion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fvalorhasta, particion);
	}
}
