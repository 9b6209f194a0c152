/*
 * JPA entity for one row of table tsaldos, identified by the composite TbalanceKey and carrying
 * date-only validity and accounting dates, product and accounting classification, accounting
 * codes, branch and office, amounts in account and official currency, interest adjustments and
 * daily provision figures. Accessors set and return values as given, with no validation or
 * derivation between fields. cloneMe yields a copy whose key is a new object, so the copy does not
 * share its key instance with the original.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Saldo de una cuenta por categoria y grupo de balance (TSALDOS), vigente entre fdesde y fhasta,
 * con sus fechas contables, datos de la cuenta, saldos, ajustes de interes y provision diaria.
 */
@Entity
@Table(name = "tsaldos")
public class Tbalance implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Composite identity; cloneMe rebuilds it from its getters rather than sharing this object.
	 */
	@EmbeddedId
	private TbalanceKey pk;

	/**
	 * DATE temporal type persists only the calendar day; any time component on the Date set here
	 * is not kept in the column.
	 */
	@Temporal(TemporalType.DATE)
	private Date fdesde;

	/**
	 * Date-only like fdesde; set and read independently of fcontablehasta, and no code here checks
	 * that one precedes the other.
	 */
	@Temporal(TemporalType.DATE)
	private Date fcontabledesde;

	@Temporal(TemporalType.DATE)
	private Date fcontablehasta;

	@Temporal(TemporalType.DATE)
	private Date finicio;

	@Temporal(TemporalType.DATE)
	private Date fvencimiento;

	private String csubsistema;

	private String cgrupoproducto;

	private String cproducto;

	private String cestatuscuenta;

	private String cclasificacioncontable;

	private String cagrupacioncontable;

	private String codigocontable;

	private String codigocontable_contraparte;

	private Integer csucursal;

	private Integer coficina;

	private String ctiposaldocategoria;

	private String principal;

	/**
	 * Paired with saldomonedaoficial below; each has its own setter and nothing in this class
	 * keeps the two consistent.
	 */
	private BigDecimal saldomonedacuenta;

	private BigDecimal saldomonedaoficial;

	private BigDecimal ajusteinteres;

	private BigDecimal ajusteinteresoficial;

	/**
	 * 19 digits with 6 decimals, so at most 13 integer digits, e.g. 1234567890123.123456.
	 */
	@Column(precision = 19, scale = 6)
	private BigDecimal provisiondia;

	/**
	 * Scale 12 leaves 7 integer digits and 12 decimals, e.g. 0.000123456789, finer than the other
	 * amounts here.
	 */
	@Column(precision = 19, scale = 12)
	private BigDecimal tasadia;

	/**
	 * Same 19,6 layout as provisiondia; like it and tasadia, only a setter is declared for it.
	 */
	@Column(precision = 19, scale = 6)
	private BigDecimal montodescargaprovision;

	private String cusuario;

	/**
	 * No-argument constructor needed by JPA to instantiate rows and used by cloneMe; every field
	 * starts null.
	 */
	public Tbalance() {
	}

	/**
	 * Creates a balance with only its key set; all other fields stay null until their setters run.
	 */
	public Tbalance(TbalanceKey pPk) {
		this.pk = pPk;
	}

	/**
	 * Returns the held key object itself, not a copy, so any change made through it affects this
	 * entity's key.
	 */
	public TbalanceKey getPk() {
		return pk;
	}

	/**
	 * Copia superficial: nueva instancia con los mismos valores y una copia de la clave.
	 */
	public Tbalance cloneMe() {
		// Fields are copied by reference: Strings, Integers and BigDecimals are immutable, but the
		// five Date fields are shared, so calling setTime on one instance's date changes the
		// clone's too.
		Tbalance c = new Tbalance();
		// A keyless instance yields a keyless clone instead of a NullPointerException.
		if (pk != null) {
			// Passes the key parts in the constructor's order; several parts share a type, so a
			// misordered argument would still compile and produce a wrong key.
			c.pk = new TbalanceKey(pk.getCpersona_compania(), pk.getCcuenta(), pk.getSubcuenta(),
					pk.getSsubcuenta(), pk.getCategoria(), pk.getCgrupobalance(), pk.getCmoneda_cuenta(),
					pk.getFhasta(), pk.getParticion());
		}
		c.fdesde = fdesde;
		c.fcontabledesde = fcontabledesde;
		c.fcontablehasta = fcontablehasta;
		c.finicio = finicio;
		c.fvencimiento = fvencimiento;
		c.csubsistema = csubsistema;
		c.cgrupoproducto = cgrupoproducto;
		c.cproducto = cproducto;
		c.cestatuscuenta = cestatuscuenta;
		c.cclasificacioncontable = cclasificacioncontable;
		c.cagrupacioncontable = cagrupacioncontable;
		c.codigocontable = codigocontable;
		c.codigocontable_contraparte = codigocontable_contraparte;
		c.csucursal = csucursal;
		c.coficina = coficina;
		c.ctiposaldocategoria = ctiposaldocategoria;
		c.principal = principal;
		c.saldomonedacuenta = saldomonedacuenta;
		c.saldomonedaoficial = saldomonedaoficial;
		c.ajusteinteres = ajusteinteres;
		c.ajusteinteresoficial = ajusteinteresoficial;
		c.provisiondia = provisiondia;
		c.tasadia = tasadia;
		c.montodescargaprovision = montodescargaprovision;
		// All 25 non-key fields are copied above; a field added to the class must also be copied
		// here or clones will drop it.
		c.cusuario = cusuario;
		return c;
	}

	public void setFdesde(Date pFdesde) {
		this.fdesde = pFdesde;
	}

	public Date getFcontabledesde() {
		return fcontabledesde;
	}

	public void setFcontabledesde(Date pFcontabledesde) {
		this.fcontabledesde = pFcontabledesde;
	}

	public void setFcontablehasta(Date pFcontablehasta) {
		this.fcontablehasta = pFcontablehasta;
	}

	public Date getFinicio() {
		return finicio;
	}

	public void setFinicio(Date pFinicio) {
		this.finicio = pFinicio;
	}

	public Date getFvencimiento() {
		return fvencimiento;
	}

	public void setFvencimiento(Date pFvencimiento) {
		this.fvencimiento = pFvencimiento;
	}

	public String getCsubsistema() {
		return csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCgrupoproducto() {
		return cgrupoproducto;
	}

	public void setCgrupoproducto(String pCgrupoproducto) {
		this.cgrupoproducto = pCgrupoproducto;
	}

	public String getCproducto() {
		return cproducto;
	}

	public void setCproducto(String pCproducto) {
		this.cproducto = pCproducto;
	}

	public String getCestatuscuenta() {
		return cestatuscuenta;
	}

	public void setCestatuscuenta(String pCestatuscuenta) {
		this.cestatuscuenta = pCestatuscuenta;
	}

	public String getCclasificacioncontable() {
		return cclasificacioncontable;
	}

	public void setCclasificacioncontable(String pCclasificacioncontable) {
		this.cclasificacioncontable = pCclasificacioncontable;
	}

	public String getCagrupacioncontable() {
		return cagrupacioncontable;
	}

	public void setCagrupacioncontable(String pCagrupacioncontable) {
		this.cagrupacioncontable = pCagrupacioncontable;
	}

	public String getCodigocontable() {
		return codigocontable;
	}

	public void setCodigocontable(String pCodigocontable) {
		this.codigocontable = pCodigocontable;
	}

	public String getCodigocontable_contraparte() {
		return codigocontable_contraparte;
	}

	public void setCodigocontable_contraparte(String pCodigocontable_contraparte) {
		this.codigocontable_contraparte = pCodigocontable_contraparte;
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

	public String getCtiposaldocategoria() {
		return ctiposaldocategoria;
	}

	public void setCtiposaldocategoria(String pCtiposaldocategoria) {
		this.ctiposaldocategoria = pCtiposaldocategoria;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String pPrincipal) {
		this.principal = pPrincipal;
	}

	public BigDecimal getSaldomonedacuenta() {
		return saldomonedacuenta;
	}

	public void setSaldomonedacuenta(BigDecimal pSaldomonedacuenta) {
		this.saldomonedacuenta = pSaldomonedacuenta;
	}

	public BigDecimal getSaldomonedaoficial() {
		return saldomonedaoficial;
	}

	public void setSaldomonedaoficial(BigDecimal pSaldomonedaoficial) {
		this.saldomonedaoficial = pSaldomonedaoficial;
	}

	public BigDecimal getAjusteinteres() {
		return ajusteinteres;
	}

	public void setAjusteinteres(BigDecimal pAjusteinteres) {
		this.ajusteinteres = pAjusteinteres;
	}

	public BigDecimal getAjusteinteresoficial() {
		return ajusteinteresoficial;
	}

	public void setAjusteinteresoficial(BigDecimal pAjusteinteresoficial) {
		this.ajusteinteresoficial = pAjusteinteresoficial;
	}

	/**
	 * No rounding happens in the setter; a value with more decimals than the column scale reaches
	 * JPA as given.
	 */
	public void setProvisiondia(BigDecimal pProvisiondia) {
		this.provisiondia = pProvisiondia;
	}

	public void setTasadia(BigDecimal pTasadia) {
		this.tasadia = pTasadia;
	}

	public void setMontodescargaprovision(BigDecimal pMontodescargaprovision) {
		this.montodescargaprovision = pMontodescargaprovision;
	}

	public String getCusuario() {
		return cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}
}
