/*
 * Maps one movement row as a mutable record. An embedded TmovementKey identifies the row, and
 * every other column is a protected field with a public getter and setter that only return or
 * assign it. The public String constants name the table and each non-key column in upper case, so
 * code can refer to columns by constant rather than by literal. Fields are protected so a subclass
 * can use them directly. Nothing here derives or checks a value; how the three amounts, three
 * currency codes and cotizacion relate is left to the code that fills the record.
 */
package com.torravio.hb.persistence.fin;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Movimiento contable (TMOVIMIENTOS): cuenta, categoria, valores en moneda de la cuenta, del
 * movimiento y oficial, transaccion, origen y reverso. com.torravio.balance.Movement la extiende.
 */
@Entity
@Table(name = "tmovimientos")
public class Tmovement implements Serializable {

	/**
	 * Fixed at 1L, so serialized instances stay readable after recompiling; it must be changed by
	 * hand if a field change makes older serialized forms incompatible.
	 */
	private static final long serialVersionUID = 1L;

	/** Nombre de la tabla; los demas campos publicos nombran las columnas (los leen por reflexion). */
	public static final String TABLE_NAME = "TMOVIMIENTOS";

	/**
	 * From here to NUMEROMENSAJE_REVERSO there is one constant per non-key field, in declaration
	 * order, each equal to the field name in upper case; the key columns have none. Adding,
	 * renaming or removing a field needs the same change here to keep the pairing.
	 */
	public static final String RUBRO = "RUBRO";
	public static final String CCUENTA = "CCUENTA";
	public static final String SUBCUENTA = "SUBCUENTA";
	public static final String SSUBCUENTA = "SSUBCUENTA";
	public static final String CPERSONA_COMPANIA = "CPERSONA_COMPANIA";
	public static final String CSUBSISTEMA = "CSUBSISTEMA";
	public static final String CATEGORIA = "CATEGORIA";
	public static final String CGRUPOBALANCE = "CGRUPOBALANCE";
	public static final String CTIPOSALDOCATEGORIA = "CTIPOSALDOCATEGORIA";
	public static final String DEBITOCREDITO = "DEBITOCREDITO";
	public static final String VALORMONEDACUENTA = "VALORMONEDACUENTA";
	public static final String VALORMONEDAMOVIMIENTO = "VALORMONEDAMOVIMIENTO";
	public static final String VALORMONEDAOFICIAL = "VALORMONEDAOFICIAL";
	public static final String CMONEDA_CUENTA = "CMONEDA_CUENTA";
	public static final String CMONEDA_MOVIMIENTO = "CMONEDA_MOVIMIENTO";
	public static final String CMONEDA_OFICIAL = "CMONEDA_OFICIAL";
	public static final String COTIZACION = "COTIZACION";
	public static final String CTIPOCAMBIO = "CTIPOCAMBIO";
	public static final String CODIGOCONTABLE = "CODIGOCONTABLE";
	public static final String CSUBSISTEMA_TRANSACCION = "CSUBSISTEMA_TRANSACCION";
	public static final String CTRANSACCION = "CTRANSACCION";
	public static final String VERSIONTRANSACCION = "VERSIONTRANSACCION";
	public static final String CSUBSISTEMA_ORIGEN = "CSUBSISTEMA_ORIGEN";
	public static final String CTRANSACCION_ORIGEN = "CTRANSACCION_ORIGEN";
	public static final String VERSIONTRANSACCION_ORIGEN = "VERSIONTRANSACCION_ORIGEN";
	public static final String FREAL = "FREAL";
	public static final String FCONTABLE = "FCONTABLE";
	public static final String FPROCESO = "FPROCESO";
	public static final String FVENCIMIENTO = "FVENCIMIENTO";
	public static final String FBALANCE = "FBALANCE";
	public static final String CSUCURSAL_CUENTA = "CSUCURSAL_CUENTA";
	public static final String COFICINA_CUENTA = "COFICINA_CUENTA";
	public static final String CSUCURSAL_ORIGEN = "CSUCURSAL_ORIGEN";
	public static final String COFICINA_ORIGEN = "COFICINA_ORIGEN";
	public static final String CAREA = "CAREA";
	public static final String CAREA_ORIGEN = "CAREA_ORIGEN";
	public static final String CCENTROCOSTO = "CCENTROCOSTO";
	public static final String CUSUARIO = "CUSUARIO";
	public static final String CCONCEPTO = "CCONCEPTO";
	public static final String CPERSONA_CLIENTE = "CPERSONA_CLIENTE";
	public static final String CPERSONA_TRANSACCION = "CPERSONA_TRANSACCION";
	public static final String CGRUPOPRODUCTO = "CGRUPOPRODUCTO";
	public static final String CPRODUCTO = "CPRODUCTO";
	public static final String CESTATUSCUENTA = "CESTATUSCUENTA";
	public static final String CCLASIFICACIONCONTABLE = "CCLASIFICACIONCONTABLE";
	public static final String CESTADOOPERACION = "CESTADOOPERACION";
	public static final String CODIGOPLAZO = "CODIGOPLAZO";
	public static final String PROVISIONA = "PROVISIONA";
	public static final String POSTEARSALDO = "POSTEARSALDO";
	public static final String VALORCALCULOTARIFARIO = "VALORCALCULOTARIFARIO";
	public static final String REVERSO = "REVERSO";
	public static final String NUMEROMENSAJE_REVERSO = "NUMEROMENSAJE_REVERSO";

	/**
	 * Declaring the id on a field makes JPA use field access for this entity and its embeddable
	 * key, so the provider reads and writes the fields directly. Logic added to a getter or setter
	 * is bypassed on load and flush.
	 */
	@EmbeddedId
	protected TmovementKey pk;

	/**
	 * All columns use wrapper or reference types, so any of them may be null. Unboxing a null
	 * Integer into an int throws NullPointerException.
	 */
	protected Integer rubro;

	/**
	 * ccuenta, subcuenta, ssubcuenta, cpersona_compania, categoria, cgrupobalance and
	 * cmoneda_cuenta have the same names and types as the first seven components of TbalanceKey;
	 * that key adds only fhasta and particion.
	 */
	protected String ccuenta;

	protected Integer subcuenta;

	protected Integer ssubcuenta;

	protected Integer cpersona_compania;

	protected String csubsistema;

	protected String categoria;

	protected String cgrupobalance;

	/**
	 * ctiposaldocategoria, codigocontable and provisiona share name and type with columns of
	 * Tcategorydetail. Each entity keeps its own copy, and nothing here keeps them in step.
	 */
	protected String ctiposaldocategoria;

	protected String debitocredito;

	/**
	 * Three amounts, each paired by name with one currency code below. BigDecimal keeps them
	 * exact, but its equals also compares scale, so 10.0 and 10.00 are unequal; use compareTo,
	 * which returns 0 for that pair.
	 */
	protected BigDecimal valormonedacuenta;

	protected BigDecimal valormonedamovimiento;

	protected BigDecimal valormonedaoficial;

	protected String cmoneda_cuenta;

	protected String cmoneda_movimiento;

	protected String cmoneda_oficial;

	/**
	 * Precision 19 with scale 7 leaves 12 digits before the point. 123456789012.1234567 fits,
	 * while 1234567890123 has 13 integer digits and does not. These limits shape the generated
	 * column and are not checked in Java.
	 */
	@Column(precision = 19, scale = 7)
	protected BigDecimal cotizacion;

	protected String ctipocambio;

	protected String codigocontable;

	/**
	 * csubsistema_transaccion, ctransaccion and versiontransaccion form one triple, and the three
	 * _origen fields below form a second one of the same shape; nothing ties the two together.
	 */
	protected String csubsistema_transaccion;

	protected String ctransaccion;

	protected String versiontransaccion;

	protected String csubsistema_origen;

	protected String ctransaccion_origen;

	protected String versiontransaccion_origen;

	protected Timestamp freal;

	@Temporal(TemporalType.DATE)
	protected Date fcontable;

	@Temporal(TemporalType.DATE)
	protected Date fproceso;

	@Temporal(TemporalType.DATE)
	protected Date fvencimiento;

	@Temporal(TemporalType.DATE)
	protected Date fbalance;

	/**
	 * csucursal_cuenta with coficina_cuenta, and csucursal_origen with coficina_origen, form two
	 * pairs of the same shape, as carea and carea_origen do below; each field is set separately.
	 */
	protected Integer csucursal_cuenta;

	protected Integer coficina_cuenta;

	protected Integer csucursal_origen;

	protected Integer coficina_origen;

	protected String carea;

	protected String carea_origen;

	protected String ccentrocosto;

	protected String cusuario;

	protected String cconcepto;

	protected Integer cpersona_cliente;

	protected Integer cpersona_transaccion;

	protected String cgrupoproducto;

	protected String cproducto;

	protected String cestatuscuenta;

	protected String cclasificacioncontable;

	protected String cestadooperacion;

	protected String codigoplazo;

	protected String provisiona;

	protected String postearsaldo;

	protected BigDecimal valorcalculotarifario;

	/**
	 * numeromensaje_reverso has the same type as the numeromensaje component of TmovementKey.
	 * Nothing here checks that it matches an existing key or that reverso is set with it.
	 */
	protected String reverso;

	protected String numeromensaje_reverso;

	/**
	 * JPA instantiates the entity through this public no-argument constructor; every field, pk
	 * included, starts null.
	 */
	public Tmovement() {
	}

	/**
	 * Returns the key instance itself, not a copy. Calling its setters changes this entity's
	 * identifier, which JPA does not support on an entity it already manages.
	 */
	public TmovementKey getPk() {
		return pk;
	}

	/**
	 * No generator is declared on the embedded id, so a key has to be set here before the entity
	 * is persisted.
	 */
	public void setPk(TmovementKey pPk) {
		this.pk = pPk;
	}

	/**
	 * Each accessor from here on only returns or assigns its field, with no validation, conversion
	 * or null handling.
	 */
	public Integer getRubro() {
		return rubro;
	}

	public void setRubro(Integer pRubro) {
		this.rubro = pRubro;
	}

	public String getCcuenta() {
		return ccuenta;
	}

	public void setCcuenta(String pCcuenta) {
		this.ccuenta = pCcuenta;
	}

	public Integer getSubcuenta() {
		return subcuenta;
	}

	public void setSubcuenta(Integer pSubcuenta) {
		this.subcuenta = pSubcuenta;
	}

	public Integer getSsubcuenta() {
		return ssubcuenta;
	}

	public void setSsubcuenta(Integer pSsubcuenta) {
		this.ssubcuenta = pSsubcuenta;
	}

	public Integer getCpersona_compania() {
		return cpersona_compania;
	}

	public void setCpersona_compania(Integer pCpersona_compania) {
		this.cpersona_compania = pCpersona_compania;
	}

	public String getCsubsistema() {
		return csubsistema;
	}

	public void setCsubsistema(String pCsubsistema) {
		this.csubsistema = pCsubsistema;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String pCategoria) {
		this.categoria = pCategoria;
	}

	public String getCgrupobalance() {
		return cgrupobalance;
	}

	public void setCgrupobalance(String pCgrupobalance) {
		this.cgrupobalance = pCgrupobalance;
	}

	public String getCtiposaldocategoria() {
		return ctiposaldocategoria;
	}

	public void setCtiposaldocategoria(String pCtiposaldocategoria) {
		this.ctiposaldocategoria = pCtiposaldocategoria;
	}

	public String getDebitocredito() {
		return debitocredito;
	}

	public void setDebitocredito(String pDebitocredito) {
		this.debitocredito = pDebitocredito;
	}

	public BigDecimal getValormonedacuenta() {
		return valormonedacuenta;
	}

	/**
	 * Keeps the value with whatever scale it has; no rounding to numerodecimales or to any other
	 * scale happens here.
	 */
	public void setValormonedacuenta(BigDecimal pValormonedacuenta) {
		this.valormonedacuenta = pValormonedacuenta;
	}

	public BigDecimal getValormonedamovimiento() {
		return valormonedamovimiento;
	}

	public void setValormonedamovimiento(BigDecimal pValormonedamovimiento) {
		this.valormonedamovimiento = pValormonedamovimiento;
	}

	public BigDecimal getValormonedaoficial() {
		return valormonedaoficial;
	}

	public void setValormonedaoficial(BigDecimal pValormonedaoficial) {
		this.valormonedaoficial = pValormonedaoficial;
	}

	public String getCmoneda_cuenta() {
		return cmoneda_cuenta;
	}

	public void setCmoneda_cuenta(String pCmoneda_cuenta) {
		this.cmoneda_cuenta = pCmoneda_cuenta;
	}

	public String getCmoneda_movimiento() {
		return cmoneda_movimiento;
	}

	public void setCmoneda_movimiento(String pCmoneda_movimiento) {
		this.cmoneda_movimiento = pCmoneda_movimiento;
	}

	public String getCmoneda_oficial() {
		return cmoneda_oficial;
	}

	public void setCmoneda_oficial(String pCmoneda_oficial) {
		this.cmoneda_oficial = pCmoneda_oficial;
	}

	public BigDecimal getCotizacion() {
		return cotizacion;
	}

	/**
	 * Accepts any scale. A value with more than seven decimals is not rounded here, so what is
	 * kept depends on the column it is written to.
	 */
	public void setCotizacion(BigDecimal pCotizacion) {
		this.cotizacion = pCotizacion;
	}

	public String getCtipocambio() {
		return ctipocambio;
	}

	public void setCtipocambio(String pCtipocambio) {
		this.ctipocambio = pCtipocambio;
	}

	public String getCodigocontable() {
		return codigocontable;
	}

	public void setCodigocontable(String pCodigocontable) {
		this.codigocontable = pCodigocontable;
	}

	public String getCsubsistema_transaccion() {
		return csubsistema_transaccion;
	}

	public void setCsubsistema_transaccion(String pCsubsistema_transaccion) {
		this.csubsistema_transaccion = pCsubsistema_transaccion;
	}

	public String getCtransaccion() {
		return ctransaccion;
	}

	public void setCtransaccion(String pCtransaccion) {
		this.ctransaccion = pCtransaccion;
	}

	public String getVersiontransaccion() {
		return versiontransaccion;
	}

	public void setVersiontransaccion(String pVersiontransaccion) {
		this.versiontransaccion = pVersiontransaccion;
	}

	public String getCsubsistema_origen() {
		return csubsistema_origen;
	}

	public void setCsubsistema_origen(String pCsubsistema_origen) {
		this.csubsistema_origen = pCsubsistema_origen;
	}

	public String getCtransaccion_origen() {
		return ctransaccion_origen;
	}

	public void setCtransaccion_origen(String pCtransaccion_origen) {
		this.ctransaccion_origen = pCtransaccion_origen;
	}

	public String getVersiontransaccion_origen() {
		return versiontransaccion_origen;
	}

	public void setVersiontransaccion_origen(String pVersiontransaccion_origen) {
		this.versiontransaccion_origen = pVersiontransaccion_origen;
	}

	public Timestamp getFreal() {
		return freal;
	}

	/**
	 * Date and Timestamp values are stored by reference, so changing the passed object later also
	 * changes this entity's field.
	 */
	public void setFreal(Timestamp pFreal) {
		this.freal = pFreal;
	}

	public Date getFcontable() {
		return fcontable;
	}

	public void setFcontable(Date pFcontable) {
		this.fcontable = pFcontable;
	}

	public Date getFproceso() {
		return fproceso;
	}

	public void setFproceso(Date pFproceso) {
		this.fproceso = pFproceso;
	}

	public Date getFvencimiento() {
		return fvencimiento;
	}

	public void setFvencimiento(Date pFvencimiento) {
		this.fvencimiento = pFvencimiento;
	}

	public Date getFbalance() {
		return fbalance;
	}

	public void setFbalance(Date pFbalance) {
		this.fbalance = pFbalance;
	}

	public Integer getCsucursal_cuenta() {
		return csucursal_cuenta;
	}

	public void setCsucursal_cuenta(Integer pCsucursal_cuenta) {
		this.csucursal_cuenta = pCsucursal_cuenta;
	}

	public Integer getCoficina_cuenta() {
		return coficina_cuenta;
	}

	public void setCoficina_cuenta(Integer pCoficina_cuenta) {
		this.coficina_cuenta = pCoficina_cuenta;
	}

	public Integer getCsucursal_origen() {
		return csucursal_origen;
	}

	public void setCsucursal_origen(Integer pCsucursal_origen) {
		this.csucursal_origen = pCsucursal_origen;
	}

	public Integer getCoficina_origen() {
		return coficina_origen;
	}

	public void setCoficina_origen(Integer pCoficina_origen) {
		this.coficina_origen = pCoficina_origen;
	}

	public String getCarea() {
		return carea;
	}

	public void setCarea(String pCarea) {
		this.carea = pCarea;
	}

	public String getCarea_origen() {
		return carea_origen;
	}

	public void setCarea_origen(String pCarea_origen) {
		this.carea_origen = pCarea_origen;
	}

	public String getCcentrocosto() {
		return ccentrocosto;
	}

	public void setCcentrocosto(String pCcentrocosto) {
		this.ccentrocosto = pCcentrocosto;
	}

	public String getCusuario() {
		return cusuario;
	}

	public void setCusuario(String pCusuario) {
		this.cusuario = pCusuario;
	}

	public String getCconcepto() {
		return cconcepto;
	}

	public void setCconcepto(String pCconcepto) {
		this.cconcepto = pCconcepto;
	}

	public Integer getCpersona_cliente() {
		return cpersona_cliente;
	}

	public void setCpersona_cliente(Integer pCpersona_cliente) {
		this.cpersona_cliente = pCpersona_cliente;
	}

	public Integer getCpersona_transaccion() {
		return cpersona_transaccion;
	}

	public void setCpersona_transaccion(Integer pCpersona_transaccion) {
		this.cpersona_transaccion = pCpersona_transaccion;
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

	public String getCestadooperacion() {
		return cestadooperacion;
	}

	public void setCestadooperacion(String pCestadooperacion) {
		this.cestadooperacion = pCestadooperacion;
	}

	public String getCodigoplazo() {
		return codigoplazo;
	}

	public void setCodigoplazo(String pCodigoplazo) {
		this.codigoplazo = pCodigoplazo;
	}

	public String getProvisiona() {
		return provisiona;
	}

	public void setProvisiona(String pProvisiona) {
		this.provisiona = pProvisiona;
	}

	public String getPostearsaldo() {
		return postearsaldo;
	}

	public void setPostearsaldo(String pPostearsaldo) {
		this.postearsaldo = pPostearsaldo;
	}

	public BigDecimal getValorcalculotarifario() {
		return valorcalculotarifario;
	}

	public void setValorcalculotarifario(BigDecimal pValorcalculotarifario) {
		this.valorcalculotarifario = pValorcalculotarifario;
	}

	public String getReverso() {
		return reverso;
	}

	public void setReverso(String pReverso) {
		this.reverso = pReverso;
	}

	public String getNumeromensaje_reverso() {
		return numeromensaje_reverso;
	}

	/**
	 * Stores the value as given, with no link to reverso; setting one does not set or clear the
	 * other.
	 */
	public void setNumeromensaje_reverso(String pNumeromensaje_reverso) {
		this.numeromensaje_reverso = pNumeromensaje_reverso;
	}
}
