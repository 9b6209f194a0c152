/*
 * Maps one financial transaction of the day into a flat row keyed by a plain String id. The class
 * offers only setters, so callers create an instance, assign each column including the id, and
 * hand it to JPA to persist; nothing here reads the values back.
 */
package com.torravio.hb.persistence.uci;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Transaccion financiera del dia (la clave es el id del mensaje), con su cuenta, moneda y valor.
 */
@Entity
public class TTransactionsByDay implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private String pk;

	private Timestamp freal;

	@Temporal(TemporalType.DATE)
	private Date fcontable;

	private Integer cpersona_compania;

	private Integer coficina;

	private Integer csucursal;

	private String csubsistema;

	private String ctransaccion;

	private String versiontransaccion;

	private String cusuario;

	private String reversada_copia;

	private String reversada_destino;

	private String autorizareverso;

	private String ccuenta;

	private String cmoneda;

	private BigDecimal valor;

	public TTransactionsByDay() {
	}

	public void setPk(String pPk) {
		this.pk = pPk;
	}

	public void setFreal(Timestamp pFreal) {
		this.freal = pFreal;
	}

	public void setFcontable(Date pFcontable) {
		this.fcontable = pFcontable;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public void setCoficina(Integer pCoficina) {
		this.coficina = pCoficina;
	}

	public void setCsucursal(Integer pCsucursal) {
		this.csucursal = pCsucursal;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

	public void setVersiontransaccion(String pVersiontransaccion) {
		this.versiontransaccion = pVersiontransaccion;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public void setReversada_copia(String pReversada_copia) {
		this.reversada_copia = pReversada_copia;
	}

	public void setReversada_destino(String pReversada_destino) {
		this.reversada_destino = pReversada_destino;
	}

	public void setAutorizareverso(String pAutorizareverso) {
		this.autorizareverso = pAutorizareverso;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
	}

	public void setCmoneda(String pCmoneda) {
		this.cmoneda = pCmoneda;
	}

	public void setValor(BigDecimal pValor) {
		this.valor = pValor;
	}
}
