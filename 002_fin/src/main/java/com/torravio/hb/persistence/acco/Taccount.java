/*
 * JPA entity for one account row, identified by an embedded composite key of account, fhasta
 * timestamp and company. It carries its classification codes, location, customer, tariff and tax
 * exemption flag as plain fields. Some fields have setters and the rest can only be read by
 * callers. With field-level mapping through the embedded id, the persistence provider fills every
 * field directly.
 */
package com.torravio.hb.persistence.acco;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Cuenta (TCUENTA): subsistema, producto, estatus, moneda, sucursal, oficina, cliente, agrupacion
 * y clasificacion contable, tarifario y exoneracion de impuesto.
 */
@Entity
public class Taccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Nombre de la tabla; los demas campos publicos nombran las columnas (los leen por reflexion). */
	public static final String TABLE_NAME = "TCUENTA";

	/**
	 * Each constant's value is the upper-cased name of the matching field, so a column looked up
	 * by constant lines up with the field of the same name.
	 */
	public static final String CSUBSISTEMA = "CSUBSISTEMA";
	public static final String CAGRUPACIONCONTABLE = "CAGRUPACIONCONTABLE";
	public static final String CCLASIFICACIONCONTABLE = "CCLASIFICACIONCONTABLE";
	public static final String CESTATUSCUENTA = "CESTATUSCUENTA";
	public static final String CGRUPOPRODUCTO = "CGRUPOPRODUCTO";
	public static final String CPRODUCTO = "CPRODUCTO";
	public static final String CMONEDA = "CMONEDA";
	public static final String CSUCURSAL = "CSUCURSAL";
	public static final String COFICINA = "COFICINA";
	public static final String CAREA = "CAREA";
	public static final String CPERSONA_CLIENTE = "CPERSONA_CLIENTE";
	public static final String CTARIFARIO = "CTARIFARIO";
	public static final String EXONERADOIMPUESTO = "EXONERADOIMPUESTO";

	/**
	 * Row identity rests on TaccountKey.equals, which compares all three key parts, so two
	 * versions of the same account with different fhasta values are distinct rows.
	 */
	@EmbeddedId
	private TaccountKey pk;

	private String csubsistema;

	private String cagrupacioncontable;

	private String cclasificacioncontable;

	private String cestatuscuenta;

	private String cgrupoproducto;

	private String cproducto;

	private String cmoneda;

	/**
	 * Branch and office are Integer rather than int, so an unset value reads as null, not 0.
	 */
	private Integer csucursal;

	private Integer coficina;

	private String carea;

	private Integer cpersona_cliente;

	private String ctarifario;

	private String exoneradoimpuesto;

	public Taccount() {
	}

	/**
	 * Builds an entity holding only its key; every other field stays null until a setter fills it.
	 */
	public Taccount(TaccountKey pPk) {
		this.pk = pPk;
	}

	public TaccountKey getPk() {
		return pk;
	}

	public String getCsubsistema() {
		return csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCagrupacioncontable() {
		return cagrupacioncontable;
	}

	public void setCagrupacioncontable(String pCagrupacioncontable) {
		this.cagrupacioncontable = pCagrupacioncontable;
	}

	public String getCclasificacioncontable() {
		return cclasificacioncontable;
	}

	public String getCestatuscuenta() {
		return cestatuscuenta;
	}

	public void setCestatuscuenta(String pCestatuscuenta) {
		this.cestatuscuenta = pCestatuscuenta;
	}

	public String getCgrupoproducto() {
		return cgrupoproducto;
	}

	public String getCproducto() {
		return cproducto;
	}

	public String getCmoneda() {
		return cmoneda;
	}

	public void setCmoneda(String pCmoneda) {
		this.cmoneda = pCmoneda;
	}

	public Integer getCsucursal() {
		return csucursal;
	}

	public void setCsucursal(Integer pCsucursal) {
		this.csucursal = pCsucursal;
	}

	public Integer getCoficina() {
		return coficina;
	}

	public void setCoficina(Integer pCoficina) {
		this.coficina = pCoficina;
	}

	public String getCarea() {
		return carea;
	}

	public void setCarea(String pCarea) {
		this.carea = pCarea;
	}

	public Integer getCpersona_cliente() {
		return cpersona_cliente;
	}

	public String getCtarifario() {
		return ctarifario;
	}

	public String getExoneradoimpuesto() {
		return exoneradoimpuesto;
	}
}
