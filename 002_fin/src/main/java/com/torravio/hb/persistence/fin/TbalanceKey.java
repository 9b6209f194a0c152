/*
 * Composite identifier of a balance row, held as an embedded value of nine columns. equals and
 * hashCode cover all nine, so two keys match only when every component matches, nulls included.
 * Seven components are set only through the nine-argument constructor. fhasta and particion also
 * have setters and can be changed afterwards.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Clave de TSALDOS: compania, cuenta, subcuentas, categoria, grupo de balance, moneda, fhasta y
 * particion.
 */
@Embeddable
public class TbalanceKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer cpersona_compania;

	private String ccuenta;

	private Integer subcuenta;

	private Integer ssubcuenta;

	private String categoria;

	private String cgrupobalance;

	private String cmoneda_cuenta;

	@Temporal(TemporalType.DATE)
	private Date fhasta;

	private String particion;

	public TbalanceKey() {
	}

	public TbalanceKey(Integer pCpersona_compania, String pCcuenta, Integer pSubcuenta, Integer pSsubcuenta,
			String pCategoria, String pCgrupobalance, String pCmoneda_cuenta, Date pFhasta,
			String pParticion) {
		this.cpersona_compania = pCpersona_compania;
		this.ccuenta = pCcuenta;
		this.subcuenta = pSubcuenta;
		this.ssubcuenta = pSsubcuenta;
		this.categoria = pCategoria;
		this.cgrupobalance = pCgrupobalance;
		this.cmoneda_cuenta = pCmoneda_cuenta;
		this.fhasta = pFhasta;
		this.particion = pParticion;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	public String getCcuenta() {
		return ccuenta;
	}

	public Integer getSubcuenta() {
		return subcuenta;
	}

	public Integer getSsubcuenta() {
		return ssubcuenta;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getCgrupobalance() {
		return cgrupobalance;
	}

	public String getCmoneda_cuenta() {
		return cmoneda_cuenta;
	}

	public Date getFhasta() {
		return fhasta;
	}

	/**
	 * fhasta and particion both feed hashCode. Changing them on a key already stored in a HashMap
	 * or HashSet leaves it in the wrong bucket, so set them before the key is stored or used as an
	 * id.
	 */
	public void setFhasta(Date pFhasta) {
		this.fhasta = pFhasta;
	}

	public String getParticion() {
		return particion;
	}

	public void setParticion(String pParticion) {
		this.particion = pParticion;
	}

	/**
	 * instanceof makes null and any other type unequal. Objects.equals treats two null components
	 * as equal, so an all-null key from the no-argument constructor equals any other all-null key.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TbalanceKey)) {
			return false;
		}
		TbalanceKey k = (TbalanceKey) o;
		return Objects.equals(cpersona_compania, k.cpersona_compania)
				&& Objects.equals(ccuenta, k.ccuenta) && Objects.equals(subcuenta, k.subcuenta)
				&& Objects.equals(ssubcuenta, k.ssubcuenta) && Objects.equals(categoria, k.categoria)
				&& Objects.equals(cgrupobalance, k.cgrupobalance)
				&& Objects.equals(cmoneda_cuenta, k.cmoneda_cuenta) && Objects.equals(fhasta, k.fhasta)
				&& Objects.equals(particion, k.particion);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cpersona_compania, ccuenta, subcuenta, ssubcuenta, categoria, cgrupobalance,
				cmoneda_cuenta, fhasta, particion);
	}
}
