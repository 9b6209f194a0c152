package com.torravio.balance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Movimiento de un rubro: la fila de TMOVIMIENTOS con la solicitud y el rubro que la originan, la
 * cuenta, la categoria, el grupo de balance y la moneda con que se contabiliza, y el sentido en
 * que afecta al saldo. Se graba con el nombre de entidad de Tmovement.
 */
public class Movement extends Tmovement {

	private static final long serialVersionUID = 1L;

	/** Solicitud financiera que genera el movimiento. */
	private FinancialRequest financialRequest;

	/** Rubro de la solicitud; null en un movimiento reversado desde la base. */
	private ItemRequest itemRequest;

	private Taccount taccount;

	private Tcategorydetail tcategorydetail;

	private Tbalancegroupid tbalancegroupid;

	private Tcurrencyid tcurrencyid;

	/** El movimiento reversa otro movimiento grabado. */
	private boolean reverse;

	/** El movimiento suma al saldo (ver completeSign). */
	private boolean add;

	/** Fecha de inicio de la subcuenta, para el saldo. */
	private Date beginningdate;

	/** Ajuste de interes en moneda de la cuenta (provisiones). */
	private BigDecimal adjustinterest;

	/** Ajuste de interes en moneda oficial (provisiones). */
	private BigDecimal officialadjustinterest;

	/** Monto del rubro asignado por el tarifario. */
	private BigDecimal tariffvalue;

	/** Codigo contable de la contrapartida, para el saldo. */
	private String coupleaccountingcode;

	/**
	 * Movimiento de un rubro de la solicitud: copia los datos de la transaccion, del origen, del
	 * usuario, las fechas y los datos del rubro. Categoria, grupo de balance y debito/credito son
	 * los del rubro de la solicitud o, si no los trae, los de la definicion del rubro.
	 * @param pFinancialRequest solicitud financiera
	 * @param pItemRequest rubro de la solicitud
	 * @param pTitemdefinition definicion del rubro en la transaccion
	 */
	public Movement(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, Titemdefinition pTitemdefinition) {
		this.financialRequest = pFinancialRequest;
		this.itemRequest = pItemRequest;
		this.reverse = false;
		// The account's company is taken from the item, falling back to the request's company.
		this.cpersona_compania = pItemRequest.getAccountcompany() != null ? pItemRequest.getAccountcompany()
				: pFinancialRequest.getCompany();
		this.csubsistema_transaccion = pFinancialRequest.getSubsystem();
		this.ctransaccion = pFinancialRequest.getTransaction();
		this.versiontransaccion = pFinancialRequest.getVersion();
		this.csubsistema_origen = pFinancialRequest.getOrigintransactionsubsystem();
		this.ctransaccion_origen = pFinancialRequest.getOrigintransactioncode();
		this.versiontransaccion_origen = pFinancialRequest.getOrigintransactionversion();
		this.cusuario = pFinancialRequest.getUser();
		this.fcontable = pFinancialRequest.getAccountingDate();
		this.fproceso = pFinancialRequest.getProcessdate();
		this.fbalance = pFinancialRequest.getReportDate();
		this.csucursal_origen = pFinancialRequest.getOriginBranch();
		this.coficina_origen = pFinancialRequest.getOriginOffice();
		this.carea_origen = pFinancialRequest.getArea();
		// The item's code is taken, else the definition's.
		this.rubro = pItemRequest.getCode() != null ? pItemRequest.getCode() : pTitemdefinition.getPk().getRubro();
		this.ccuenta = pItemRequest.getAccount();
		this.subcuenta = pItemRequest.getSubaccount();
		this.ssubcuenta = pItemRequest.getSSubaccount();
		this.cmoneda_cuenta = pItemRequest.getAccountcurrency();
		this.cmoneda_movimiento = pItemRequest.getOrigincurrency();
		// Account and movement values both take the same item amount; no exchange rate is applied
		// here.
		this.valormonedacuenta = pItemRequest.getAmount();
		this.valormonedamovimiento = pItemRequest.getAmount();
		this.valormonedaoficial = pItemRequest.getOfficialamount();
		this.cotizacion = pItemRequest.getExchangerate();
		this.ctipocambio = pItemRequest.getExchangetype();
		// The category decides both fields: when the item has a category, its balance group is
		// used even if null, and the definition's is not mixed in.
		if (pItemRequest.getCategory() != null) {
			this.categoria = pItemRequest.getCategory();
			this.cgrupobalance = pItemRequest.getBalancegroup();
		} else {
			this.categoria = pTitemdefinition.getCategoria();
			this.cgrupobalance = pTitemdefinition.getCgrupobalance();
		}
		// Debit/credit falls back to the definition on its own, independent of the category.
		this.debitocredito = pItemRequest.getDebitcredit() != null ? pItemRequest.getDebitcredit()
				: pTitemdefinition.getDebitocredito();
		this.codigocontable = pItemRequest.getAccountingcode();
		this.cconcepto = pItemRequest.getConcept();
		this.ccentrocosto = pItemRequest.getCostcenter();
		this.carea = pItemRequest.getArea();
		this.cestatuscuenta = pItemRequest.getAccountstatus();
		this.cestadooperacion = pItemRequest.getOperationstatus();
		this.csucursal_cuenta = pItemRequest.getDestinybranch();
		this.coficina_cuenta = pItemRequest.getDestinyoffice();
		this.fvencimiento = pItemRequest.getExpirationdate();
		this.beginningdate = pItemRequest.getBeginningdate();
		this.adjustinterest = pItemRequest.getAdjustinterest();
		// A new movement never posts the balance by itself and is never a reverse.
		this.postearsaldo = "0";
		this.reverso = "0";
	}

	/**
	 * Movimiento a partir de un movimiento grabado, para procesarlo otra vez o reversarlo: copia
	 * sus columnas (sin la clave, que se asigna al grabar) y toma las fechas y el usuario de la
	 * solicitud en curso. Un reverso conserva el debito/credito del original, se marca con
	 * reverso "1" y el numero de mensaje que reversa, y afecta al saldo en sentido contrario.
	 * @param pTmovement movimiento grabado
	 * @param pReverse si el movimiento reversa al grabado
	 */
	public Movement(Tmovement pTmovement, boolean pReverse) throws Exception {
		// The key, the item request and the tariff and adjustment values are not copied.
		// itemRequest stays null, so Balance.update neither expires nor keeps the category and
		// changes no daily provision.
		this.reverse = pReverse;
		this.rubro = pTmovement.getRubro();
		this.ccuenta = pTmovement.getCcuenta();
		this.subcuenta = pTmovement.getSubcuenta();
		this.ssubcuenta = pTmovement.getSsubcuenta();
		this.cpersona_compania = pTmovement.getCpersona_compania();
		this.csubsistema = pTmovement.getCsubsistema();
		this.categoria = pTmovement.getCategoria();
		this.cgrupobalance = pTmovement.getCgrupobalance();
		this.ctiposaldocategoria = pTmovement.getCtiposaldocategoria();
		// The original debit/credit is kept; a reverse changes direction only through
		// completeSign.
		this.debitocredito = pTmovement.getDebitocredito();
		this.valormonedacuenta = pTmovement.getValormonedacuenta();
		this.valormonedamovimiento = pTmovement.getValormonedamovimiento();
		this.valormonedaoficial = pTmovement.getValormonedaoficial();
		this.cmoneda_cuenta = pTmovement.getCmoneda_cuenta();
		this.cmoneda_movimiento = pTmovement.getCmoneda_movimiento();
		this.cmoneda_oficial = pTmovement.getCmoneda_oficial();
		this.cotizacion = pTmovement.getCotizacion();
		this.ctipocambio = pTmovement.getCtipocambio();
		this.codigocontable = pTmovement.getCodigocontable();
		this.csubsistema_transaccion = pTmovement.getCsubsistema_transaccion();
		this.ctransaccion = pTmovement.getCtransaccion();
		this.versiontransaccion = pTmovement.getVersiontransaccion();
		this.csubsistema_origen = pTmovement.getCsubsistema_origen();
		this.ctransaccion_origen = pTmovement.getCtransaccion_origen();
		this.versiontransaccion_origen = pTmovement.getVersiontransaccion_origen();
		this.fcontable = pTmovement.getFcontable();
		this.fproceso = pTmovement.getFproceso();
		this.fvencimiento = pTmovement.getFvencimiento();
		this.fbalance = pTmovement.getFbalance();
		this.csucursal_cuenta = pTmovement.getCsucursal_cuenta();
		this.coficina_cuenta = pTmovement.getCoficina_cuenta();
		this.csucursal_origen = pTmovement.getCsucursal_origen();
		this.coficina_origen = pTmovement.getCoficina_origen();
		this.carea = pTmovement.getCarea();
		this.carea_origen = pTmovement.getCarea_origen();
		this.ccentrocosto = pTmovement.getCcentrocosto();
		this.cusuario = pTmovement.getCusuario();
		this.cconcepto = pTmovement.getCconcepto();
		this.cpersona_cliente = pTmovement.getCpersona_cliente();
		this.cpersona_transaccion = pTmovement.getCpersona_transaccion();
		this.cgrupoproducto = pTmovement.getCgrupoproducto();
		this.cproducto = pTmovement.getCproducto();
		this.cestatuscuenta = pTmovement.getCestatuscuenta();
		this.cclasificacioncontable = pTmovement.getCclasificacioncontable();
		this.cestadooperacion = pTmovement.getCestadooperacion();
		this.codigoplazo = pTmovement.getCodigoplazo();
		this.provisiona = pTmovement.getProvisiona();
		this.postearsaldo = pTmovement.getPostearsaldo();
		this.valorcalculotarifario = pTmovement.getValorcalculotarifario();
		if (pReverse) {
			this.reverso = "1";
			// Stays null when the stored movement has no key.
			this.numeromensaje_reverso = pTmovement.getPk() != null ? pTmovement.getPk().getNumeromensaje() : null;
		} else {
			this.reverso = pTmovement.getReverso();
		}
		// Las fechas y el usuario son los de la transaccion que procesa el movimiento.
		TransactionData transactionData = TransactionHelper.getTransactionData();
		// Outside a financial transaction the stored dates and user are kept.
		if (transactionData != null && transactionData.getFinancialTransaction() != null) {
			this.financialRequest = transactionData.getFinancialTransaction().getFinancialRequest();
		}
		if (this.financialRequest != null) {
			this.fcontable = this.financialRequest.getAccountingDate();
			this.fproceso = this.financialRequest.getProcessdate();
			this.fbalance = this.financialRequest.getReportDate();
			this.cusuario = this.financialRequest.getUser();
		}
	}

	/**
	 * Fija el sentido en que el movimiento afecta al saldo: suma cuando su debito/credito es el
	 * lado que suma el grupo de balance del movimiento (Tbalancegroupid.suma), resta en otro caso;
	 * un reverso afecta en sentido contrario. Si el grupo de balance cargado no es el del
	 * movimiento, se lee el del movimiento.
	 */
	public void completeSign() throws Exception {
		// Reloads when no group is loaded, the loaded one has no key, or its key differs from
		// cgrupobalance.
		if (this.tbalancegroupid == null || this.tbalancegroupid.getPk() == null
				|| this.tbalancegroupid.getPk().compareTo(this.cgrupobalance) != 0) {
			this.tbalancegroupid = FinancialHelper.getInstance().getBalancegroup(this.cgrupobalance);
			// An unknown balance group stops the movement with FIN013.
			if (this.tbalancegroupid == null) {
				throw new TorravioException("FIN013", "GRUPO DE BALANCE{0} NO DEFINIDO EN TGRUPOBALANCEID",
						new Object[] { this.cgrupobalance });
			}
		}
		// A missing suma or debit/credit means the movement subtracts. Example: suma "D" with a
		// "D" movement adds and a "C" movement subtracts; a reverse of either does the opposite.
		this.add = this.tbalancegroupid.getSuma() != null && this.debitocredito != null
				&& this.tbalancegroupid.getSuma().compareTo(this.debitocredito) == 0;
		if (this.reverse) {
			this.add = !this.add;
		}
	}

	/**
	 * Completa el codigo contable con el de la categoria (catalogo contable) cuando el rubro no
	 * trae uno.
	 */
	public void fillAccountingCode() {
		// A blank or whitespace code counts as missing; without a category detail the code stays
		// as it is.
		if ((this.codigocontable == null || this.codigocontable.trim().length() == 0) && this.tcategorydetail != null) {
			this.codigocontable = this.tcategorydetail.getCodigocontable();
		}
	}

	public FinancialRequest getFinancialRequest() {
		return financialRequest;
	}

	public ItemRequest getItemRequest() {
		return itemRequest;
	}

	public Taccount getTaccount() {
		return taccount;
	}

	public void setTaccount(Taccount pTaccount) {
		this.taccount = pTaccount;
	}

	public Tcategorydetail getTcategorydetail() {
		return tcategorydetail;
	}

	public void setTcategorydetail(Tcategorydetail pTcategorydetail) {
		this.tcategorydetail = pTcategorydetail;
	}

	public Tbalancegroupid getTbalancegroupid() {
		return tbalancegroupid;
	}

	public void setTbalancegroupid(Tbalancegroupid pTbalancegroupid) {
		this.tbalancegroupid = pTbalancegroupid;
	}

	public Tcurrencyid getTcurrencyid() {
		return tcurrencyid;
	}

	public void setTcurrencyid(Tcurrencyid pTcurrencyid) {
		this.tcurrencyid = pTcurrencyid;
	}

	/** true si el movimiento reversa un movimiento grabado. */
	public boolean isReverse() {
		return reverse;
	}

	/** true si el movimiento suma al saldo; lo fija completeSign. */
	public boolean isAdd() {
		return add;
	}

	public Date getBeginningdate() {
		return beginningdate;
	}

	public void setBeginningdate(Date pBeginningdate) {
		this.beginningdate = pBeginningdate;
	}

	public BigDecimal getAdjustinterest() {
		return adjustinterest;
	}

	public BigDecimal getOfficialadjustinterest() {
		return officialadjustinterest;
	}

	public void setOfficialadjustinterest(BigDecimal pOfficialadjustinterest) {
		this.officialadjustinterest = pOfficialadjustinterest;
	}

	public void setTariffvalue(BigDecimal pTariffvalue) {
		this.tariffvalue = pTariffvalue;
	}

	public String getCoupleaccountingcode() {
		return coupleaccountingcode;
	}

	public void setCoupleaccountingcode(String pCoupleaccountingcode) {
		this.coupleaccountingcode = pCoupleaccountingcode;
	}
}
