/*
 * Key for Tpropertyguarantee; equality needs ctipogarantia, ctipobien and fhasta to match, and
 * hashCode combines the same three.
 */
package com.torravio.hb.persistence.prod;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por tipo de garantia, tipo de bien y fhasta.
 */
@Embeddable
public class TpropertyguaranteeKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ctipogarantia;

	private Integer ctipobien;

	private Timestamp fhasta;

	public TpropertyguaranteeKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TpropertyguaranteeKey)) {
			return false;
		}
		TpropertyguaranteeKey k = (TpropertyguaranteeKey) o;
		return Objects.equals(ctipogarantia, k.ctipogarantia) && Objects.equals(ctipobien, k.ctipobien)
				&& Objects.equals(fhasta, k.fhasta);
	}

	@Override
	public int hashCode() {
		// Objects.hash starts at 1 and multiplies by 31 per field, adding 0 for null, so a key
		// with all three fields null hashes to 29791.
		return Objects.hash(ctipogarantia, ctipobien, fhasta);
	}
}
