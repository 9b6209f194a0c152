/*
 * Company-and-account key that callers can build directly with the two-argument constructor for
 * lookups, or that the provider creates empty when loading rows.
 */
package com.torravio.hb.persistence.inventory.accBa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania y cuenta del banco.
 */
@Embeddable
public class TbankscodeaccountKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	public TbankscodeaccountKey() {
	}

	/**
	 * Both values are kept as passed; nulls are allowed and then match only keys with the same
	 * nulls.
	 */
	public TbankscodeaccountKey(Integer pCpersona_compania, String pCcuenta) {
		this.cpersona_compania = pCpersona_compania;
		this.ccuenta = pCcuenta;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TbankscodeaccountKey)) {
			return false;
		}
		TbankscodeaccountKey k = (TbankscodeaccountKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(ccuenta, k.ccuenta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta);
	}
}
