/*
 * Company-and-line key whose equality is null-safe on both parts, so a key with a missing line
 * still matches another key missing the same line.
 */
package com.torravio.hb.persistence.inventory.LiLa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania y linea de item.
 */
@Embeddable
public class TlinescodeaccKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String clineaitem;

	public TlinescodeaccKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TlinescodeaccKey)) {
			return false;
		}
		// The cast cannot fail here, since the instanceof test has already passed.
		TlinescodeaccKey k = (TlinescodeaccKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(clineaitem, k.clineaitem);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, clineaitem);
	}
}
