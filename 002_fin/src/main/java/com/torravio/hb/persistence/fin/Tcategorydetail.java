/*
 * Maps a category detail row keyed by TcategorydetailKey and exposes only getters, so its values
 * come from loading and cannot be changed through this class. Most columns are Strings and two are
 * Integer wrappers, so any of them may be null.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Detalle de una categoria por grupo de balance y compania: tipo de saldo, estructura de cuenta
 * automatica, provision, decimales, codigo contable y actualizacion de saldos en linea.
 */
@Entity
public class Tcategorydetail implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TcategorydetailKey pk;

	private String usacache;

	private Integer cestructuracuenta;

	private String cagrupacioncontable_automatica;

	private String ctiposaldocategoria;

	private String provisiona;

	private String subcuentageneral;

	/**
	 * numerodecimales and cestructuracuenta are Integer. Unboxing a null value into an int throws
	 * NullPointerException, so check for null before arithmetic.
	 */
	private Integer numerodecimales;

	private String efectivo;

	private String actualizasaldoenlinea;

	private String codigocontable;

	public Tcategorydetail() {
	}

	public TcategorydetailKey getPk() {
		return pk;
	}

	public String getUsacache() {
		return usacache;
	}

	public Integer getCestructuracuenta() {
		return cestructuracuenta;
	}

	public String getCagrupacioncontable_automatica() {
		return cagrupacioncontable_automatica;
	}

	public String getCtiposaldocategoria() {
		return ctiposaldocategoria;
	}

	public String getProvisiona() {
		return provisiona;
	}

	public String getSubcuentageneral() {
		return subcuentageneral;
	}

	public Integer getNumerodecimales() {
		return numerodecimales;
	}

	public String getEfectivo() {
		return efectivo;
	}

	public String getActualizasaldoenlinea() {
		return actualizasaldoenlinea;
	}

	public String getCodigocontable() {
		return codigocontable;
	}
}
