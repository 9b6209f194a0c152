/*
 * Two-part embeddable key of fhasta and fparticion with getters and setters;
 * Treceiveaccount.cloneMe rebuilds a key through the two-argument constructor, and equals and
 * hashCode give value identity.
 */
package com.torravio.hb.persistence.acco.receive;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la cuenta por cobrar: fhasta y particion.
 */
@Embeddable
public class TreceiveaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp fhasta;

	private String fparticion;

	public TreceiveaccountKey() {
	}

	/**
	 * Stores both parts unchecked; nulls are allowed.
	 */
	public TreceiveaccountKey(Timestamp pFhasta, String pFparticion) {
		this.fhasta = pFhasta;
		this.fparticion = pFparticion;
	}

	public Timestamp getFhasta() {
		return fhasta;
	}

	/**
	 * Changing a part changes equals and hashCode, so a key modified while held in a hash-based
	 * collection is no longer found there.
	 */
	public void setFhasta(Timestamp pFhasta) {
		this.fhasta = pFhasta;
	}

	public String getFparticion() {
		return fparticion;
	}

	public void setFparticion(String pFparticion) {
		this.fparticion = pFparticion;
	}

	/**
	 * Null-tolerant comparison of both parts; other types return false.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TreceiveaccountKey)) {
			return false;
		}
		TreceiveaccountKey k = (TreceiveaccountKey) o;
		return Objects.equals(fhasta, k.fhasta) && Objects.equals(fparticion, k.fparticion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fhasta, fparticion);
	}
}
