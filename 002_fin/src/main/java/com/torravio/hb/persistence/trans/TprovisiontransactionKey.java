/*
 * Key made of categoriacapital, cgrupobalance and cpersona_compania. All three must match for
 * equality, so the same category under two balance groups gives two rows.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave de TTRANSACCIONPROVISIONES: categoria de capital, grupo de balance y compania.
 */
@Embeddable
public class TprovisiontransactionKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String categoriacapital;

	private String cgrupobalance;

	private Integer cpersona_compania;

	public TprovisiontransactionKey() {
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TprovisiontransactionKey)) {
			return false;
		}
		TprovisiontransactionKey k = (TprovisiontransactionKey) o;
		return Objects.equals(categoriacapital, k.categoriacapital)
				&& Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cpersona_compania, k.cpersona_compania);
	}

	@Override
	public int hashCode() {
		// Hashing uses the same three fields as equals, and a null among them contributes 0 to the
		// hash.
		return Objects.hash(categoriacapital, cgrupobalance, cpersona_compania);
	}
}
