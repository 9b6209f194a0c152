/*
 * Company-and-warehouse key with a constructor for building lookup keys directly, plus the
 * no-argument one the persistence provider requires.
 */
package com.torravio.hb.persistence.inventory.accou;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Clave por compania y bodega.
 */
@Embeddable
public class TcellarcodeaccountantKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String cbodega;

	public TcellarcodeaccountantKey() {
	}

	public TcellarcodeaccountantKey(Integer pCpersona_compania, String pCbodega) {
		this.cpersona_compania = pCpersona_compania;
		this.cbodega = pCbodega;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TcellarcodeaccountantKey)) {
			return false;
		}
		TcellarcodeaccountantKey k = (TcellarcodeaccountantKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania) && Objects.equals(cbodega, k.cbodega);
	}

	@Override
	public int hashCode() {
		// Example: company 2 with a null warehouse hashes to 31*(31*1+2)+0 = 1023; equal keys
		// always produce the same value.
		return Objects.hash(cpersona_compania, cbodega);
	}
}
