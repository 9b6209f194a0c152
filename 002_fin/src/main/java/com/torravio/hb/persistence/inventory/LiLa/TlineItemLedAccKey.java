/*
 * Key that pairs a company number with an item line, compared null-safely field by field.
 */
package com.torravio.hb.persistence.inventory.LiLa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania y linea de item.
 */
@Embeddable
public class TlineItemLedAccKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String clineaitem;

	public TlineItemLedAccKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TlineItemLedAccKey)) {
			return false;
		}
		TlineItemLedAccKey k = (TlineItemLedAccKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(clineaitem, k.clineaitem);
	}

	@Override
	public int hashCode() {
		// Example: company 1 with a null line gives 31*(31*1+1)+0 = 992, the same for any key
		// holding those values, as equals requires.
		return Objects.hash(cpersona_compania, clineaitem);
	}
}
