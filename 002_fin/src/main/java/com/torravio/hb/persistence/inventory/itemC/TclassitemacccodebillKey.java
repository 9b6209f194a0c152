/*
 * Three-level key of company, item line and item class. A class code alone does not identify a
 * row, because equality needs all three parts to match.
 */
package com.torravio.hb.persistence.inventory.itemC;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania, linea y clase de item.
 */
@Embeddable
public class TclassitemacccodebillKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String clineaitem;

	private String cclaseitem;

	public TclassitemacccodebillKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TclassitemacccodebillKey)) {
			return false;
		}
		TclassitemacccodebillKey k = (TclassitemacccodebillKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(clineaitem, k.clineaitem) && Objects.equals(cclaseitem, k.cclaseitem);
	}

	@Override
	public int hashCode() {
		// Hashed in the order company, line, class, the same fields that equals compares.
		return Objects.hash(cpersona_compania, clineaitem, cclaseitem);
	}
}
