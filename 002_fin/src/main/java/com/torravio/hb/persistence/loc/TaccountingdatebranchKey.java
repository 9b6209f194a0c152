/*
 * Company-and-branch key, both numeric, compared by value through Objects.equals, so two Integer
 * objects holding the same number match.
 */
package com.torravio.hb.persistence.loc;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de la fecha contable de sucursal: compania y sucursal.
 */
@Embeddable
public class TaccountingdatebranchKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private Integer csucursal;

	public TaccountingdatebranchKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaccountingdatebranchKey)) {
			return false;
		}
		TaccountingdatebranchKey k = (TaccountingdatebranchKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(csucursal, k.csucursal);
	}

	@Override
	public int hashCode() {
		// Example: company 1 and branch 3 hash to 31*(31*1+1)+3 = 995, as does every key equal to
		// that pair.
		return Objects.hash(cpersona_compania, csucursal);
	}
}
