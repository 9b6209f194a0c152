/*
 * Four-level key that adds a subclass code to the class key. Every level from company to subclass
 * must match for equality, so the same subclass code under another class is a different row.
 */
package com.torravio.hb.persistence.inventory.itemC;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania, linea, clase y subclase de item.
 */
@Embeddable
public class TsubclassitemacccodebillKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String clineaitem;

	private String cclaseitem;

	private String csubclaseitem;

	public TsubclassitemacccodebillKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TsubclassitemacccodebillKey)) {
			return false;
		}
		TsubclassitemacccodebillKey k = (TsubclassitemacccodebillKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(clineaitem, k.clineaitem) && Objects.equals(cclaseitem, k.cclaseitem)
				&& Objects.equals(csubclaseitem, k.csubclaseitem);
	}

	@Override
	public int hashCode() {
		// All four fields feed the hash, with nulls counted as 0, so keys with empty parts still
		// hash consistently.
		return Objects.hash(cpersona_compania, clineaitem, cclaseitem, csubclaseitem);
	}
}
