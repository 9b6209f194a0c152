/*
 * Maps one row of TTRANSACCIONRUBROSDEFINICION, describing how a transaction item behaves
 * financially. A new definition starts from the six-argument constructor, which fills the key and
 * the core columns. Related item numbers, concept, template code and some flags are then added
 * through setters. Readers use the getters, and getPk gives access to the subsistema, transaccion,
 * version and rubro through TitemdefinitionKey.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Definicion financiera de un rubro de la transaccion: categoria, grupo de balance,
 * debito/credito, rubros relacionados (par, padre, asociado) e indicadores de proceso.
 */
@Entity
@Table(name = "TTRANSACCIONRUBROSDEFINICION")
public class Titemdefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TitemdefinitionKey pk;

	/**
	 * Company is a plain column, not part of the key. So two rows for the same item but different
	 * companies would share one TitemdefinitionKey.
	 */
	private Integer cpersona_compania;

	private String categoria;

	private String cgrupobalance;

	private String debitocredito;

	private String generamovimiento;

	private String cestatuscuenta;

	private String cconcepto;

	/**
	 * The three related item numbers are Integer, so each is null when the column is empty or not
	 * yet set. Each has a setter, so it can be linked after construction.
	 */
	private Integer rubro_par;

	private Integer rubro_padre;

	private Integer rubro_asociado;

	/**
	 * ccodigoplantilla is left null by the constructor until setCcodigoplantilla runs.
	 */
	private Integer ccodigoplantilla;

	private String afectacajamultiple;

	private String generasobregiro;

	private String calculaimpuesto;

	private String calculainterescomision;

	private String tienetarifario;

	private String ajustepordecimales;

	private String ocultaestadodecuenta;

	private String usacache;

	public Titemdefinition() {
	}

	/**
	 * The argument order puts cgrupobalance before cpersona_compania. All other columns, including
	 * usacache and the calculation flags, start null.
	 */
	public Titemdefinition(TitemdefinitionKey pPk, String pCategoria, String pCgrupobalance,
			Integer pCpersona_compania, String pDebitocredito, String pGeneramovimiento) {
		this.pk = pPk;
		this.categoria = pCategoria;
		this.cgrupobalance = pCgrupobalance;
		this.cpersona_compania = pCpersona_compania;
		this.debitocredito = pDebitocredito;
		this.generamovimiento = pGeneramovimiento;
	}

	public TitemdefinitionKey getPk() {
		return pk;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getCgrupobalance() {
		return cgrupobalance;
	}

	public String getDebitocredito() {
		return debitocredito;
	}

	/**
	 * debitocredito is the only constructor-set column that can also be changed afterwards.
	 */
	public void setDebitocredito(String pDebitocredito) {
		this.debitocredito = pDebitocredito;
	}

	public String getGeneramovimiento() {
		return generamovimiento;
	}

	public String getCestatuscuenta() {
		return cestatuscuenta;
	}

	public String getCconcepto() {
		return cconcepto;
	}

	public void setCconcepto(String pCconcepto) {
		this.cconcepto = pCconcepto;
	}

	public Integer getRubro_par() {
		return rubro_par;
	}

	public void setRubro_par(Integer pRubro_par) {
		this.rubro_par = pRubro_par;
	}

	public Integer getRubro_padre() {
		return rubro_padre;
	}

	public void setRubro_padre(Integer pRubro_padre) {
		this.rubro_padre = pRubro_padre;
	}

	public Integer getRubro_asociado() {
		return rubro_asociado;
	}

	public void setRubro_asociado(Integer pRubro_asociado) {
		this.rubro_asociado = pRubro_asociado;
	}

	public Integer getCcodigoplantilla() {
		return ccodigoplantilla;
	}

	public void setCcodigoplantilla(Integer pCcodigoplantilla) {
		this.ccodigoplantilla = pCcodigoplantilla;
	}

	public String getAfectacajamultiple() {
		return afectacajamultiple;
	}

	public void setAfectacajamultiple(String pAfectacajamultiple) {
		this.afectacajamultiple = pAfectacajamultiple;
	}

	public String getGenerasobregiro() {
		return generasobregiro;
	}

	public String getCalculaimpuesto() {
		return calculaimpuesto;
	}

	public String getCalculainterescomision() {
		return calculainterescomision;
	}

	public String getTienetarifario() {
		return tienetarifario;
	}

	public String getAjustepordecimales() {
		return ajustepordecimales;
	}

	public void setOcultaestadodecuenta(String pOcultaestadodecuenta) {
		this.ocultaestadodecuenta = pOcultaestadodecuenta;
	}

	public String getUsacache() {
		return usacache;
	}
}
