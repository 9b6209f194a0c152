package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.cash.Tmultipletransactioncashier;
import com.torravio.hb.persistence.cash.TmultipletransactioncashierKey;
import com.torravio.hb.persistence.fin.Tcategorydetail;
import com.torravio.hb.persistence.safe.Tterminal;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;

import java.util.ArrayList;
import java.util.Collection;
import java.sql.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Datos de una transaccion financiera en el hilo: los rubros a grabar y los de provision, las
 * cuentas leidas o creadas (y los numeros de cuenta automaticos generados), las cuentas por cobrar,
 * las fechas contables, la caja multiple y la FinancialTransaction a la que pertenecen.
 */
public class TransactionData {

	/**
	 * Joins the parts of every cache key: company 2 and account 1001 give "2^1001". Key parts must
	 * not contain it, or two different pairs could map to one key.
	 */
	private static final String SEPARATOR = "^";

	/**
	 * Only the record whose fhasta equals the default expiry matches, that is, the current
	 * terminal.
	 */
	private static final String HQL_TERMINAL = " from com.torravio.hb.persistence.safe.Tterminal t "
			+ " where t.direccionip = :ip and t.pk.fhasta = :v_timestamp ";

	/**
	 * Lists and maps are never replaced, only cleared, so references handed out by the getters
	 * stay attached to this object.
	 */
	private List<Item> items = new ArrayList<Item>();

	private List<Item> provisionItems = new ArrayList<Item>();

	private List<Item> qitems = new ArrayList<Item>();

	/** Cuentas por compania^cuenta. */
	private Map<String, Taccount> maccounts = new LinkedHashMap<String, Taccount>();

	/** Numeros de cuenta automaticos generados, por compania^cuenta. */
	private Map<String, Taccountid> maccountsid = new LinkedHashMap<String, Taccountid>();

	/** Subcuentas de las cuentas automaticas generadas, por compania^cuenta^subcuenta. */
	private Map<String, Tsubaccountid> msubaccountsid = new LinkedHashMap<String, Tsubaccountid>();

	/**
	 * Nothing in this class adds to it; callers fill it through getTreceiveaccount().
	 */
	private List<Treceiveaccount> treceiveaccounts = new ArrayList<Treceiveaccount>();

	/** Transacciones por subsistema^transaccion^version. */
	private Map<String, Transactionid> mtransactionid = new HashMap<String, Transactionid>();

	/** Cajas multiples por compania^usuario. */
	private Map<String, Tmultipletransactioncashier> mmultiplecashier = new LinkedHashMap<String, Tmultipletransactioncashier>();

	/** Terminales por direccion IP. */
	private Map<String, Tterminal> mterminal = new HashMap<String, Tterminal>();

	/**
	 * These are java.sql.Date, not java.util.Date. clean() resets them to null, so each
	 * transaction must set them again.
	 */
	private Date accountingdate;

	private Date tellerdate;

	private Date reportdate;

	/**
	 * Null between transactions. ExchangeRates uses this to decide where the company comes from.
	 */
	private FinancialTransaction financialTransaction;

	public TransactionData() {
	}

	/**
	 * Deja los datos como nuevos, para que la siguiente transaccion del hilo los vuelva a leer.
	 */
	public void clean() {
		// Everything is emptied in place, so the thread can reuse the same instance for its next
		// transaction.
		this.items.clear();
		this.provisionItems.clear();
		this.qitems.clear();
		this.maccounts.clear();
		this.maccountsid.clear();
		this.msubaccountsid.clear();
		this.treceiveaccounts.clear();
		this.mtransactionid.clear();
		this.mmultiplecashier.clear();
		this.mterminal.clear();
		this.accountingdate = null;
		this.tellerdate = null;
		this.reportdate = null;
		this.financialTransaction = null;
	}

	/** Rubros que la transaccion graba como movimientos. */
	public List<Item> getItems() {
		// Returns the live list, not a copy; changes made by callers land in this data.
		return this.items;
	}

	public void addItems(Item pItem) {
		this.items.add(pItem);
	}

	public void cleanItems() {
		this.items.clear();
	}

	/** Rubros de una transaccion de provision. */
	public List<Item> getProvisionItems() {
		return this.provisionItems;
	}

	public void addProvisionItems(Item pItem) {
		this.provisionItems.add(pItem);
	}

	public void cleanProvisionItems() {
		this.provisionItems.clear();
	}

	/** Rubros pedidos por el campo CONSULTARUBROS del mensaje. */
	public List<Item> getQitems() {
		return this.qitems;
	}

	/** Cuentas por cobrar a grabar al final de la transaccion. */
	public List<Treceiveaccount> getTreceiveaccount() {
		return this.treceiveaccounts;
	}

	public void cleanTreceiveaccounts() {
		this.treceiveaccounts.clear();
	}

	/** Cuentas usadas por la transaccion. */
	public Collection<Taccount> getAccounts() {
		// A live view of the map values, in first-read order, that also shows accounts added
		// later.
		return this.maccounts.values();
	}

	/** Numeros de cuenta automaticos generados (Taccountid), que la transaccion graba. */
	public Map<String, Taccountid> getAccountsid() {
		return this.maccountsid;
	}

	/** Subcuentas de las cuentas automaticas generadas (Tsubaccountid), que la transaccion graba. */
	public Map<String, Tsubaccountid> getSubAccountsid() {
		return this.msubaccountsid;
	}

	/**
	 * Cuenta vigente, leida una vez por transaccion; GEN001 si no existe.
	 */
	public Taccount getAccount(Integer pCompany, String pAccount) throws Exception {
		// Each company^account pair is read at most once per transaction while the result is
		// non-null. A null result is stored, but since get then returns null, the next call reads
		// again.
		String key = pCompany + SEPARATOR + pAccount;
		Taccount taccount = this.maccounts.get(key);
		if (taccount == null) {
			taccount = new AccountHelper().getAccount(pCompany, pAccount);
			this.maccounts.put(key, taccount);
		}
		return taccount;
	}

	/**
	 * Cuenta automatica del rubro: el numero sale de la estructura de cuenta automatica de la
	 * categoria; si la cuenta no existe se crea.
	 */
	public Taccount getAutomaticAccount(Item pItem, Tcategorydetail pCategorydetail) throws Exception {
		AccountHelper accountHelper = new AccountHelper();
		Integer company = pItem.getMovement().getCpersona_compania();
		// The number is derived before the cache lookup, so the key uses the generated number, not
		// an account already on the item.
		String account = accountHelper.getAccountNumber(pItem.getMovement(), pCategorydetail);
		String key = company + SEPARATOR + account;
		Taccount taccount = this.maccounts.get(key);
		if (taccount == null) {
			// Lookup comes first and creation only when absent. Later items with the same number
			// reuse the cached account.
			taccount = accountHelper.getAutomaticAccount(company, account);
			if (taccount == null) {
				taccount = accountHelper.createAutomaticAccount(pItem, account);
			}
			this.maccounts.put(key, taccount);
		}
		return taccount;
	}

	/**
	 * Cuenta automatica con el numero dado; si no existe se crea con la moneda, sucursal y oficina
	 * dadas.
	 */
	public Taccount getAutomaticAccount(Integer pCompany, String pAccount, String pCurrency, Integer pBranch,
			Integer pOffice) throws Exception {
		return getAutomaticAccount(pCompany, pAccount, pCurrency, pBranch, pOffice, false);
	}

	/**
	 * Igual que la anterior; pInterBranch indica una cuenta de compensacion entre sucursales.
	 */
	public Taccount getAutomaticAccount(Integer pCompany, String pAccount, String pCurrency, Integer pBranch,
			Integer pOffice, boolean pInterBranch) throws Exception {
		// Shares the cache with getAccount. An account already held under this company and number
		// is returned as is, and the currency, branch and office passed are then ignored.
		String key = pCompany + SEPARATOR + pAccount;
		Taccount taccount = this.maccounts.get(key);
		if (taccount == null) {
			AccountHelper accountHelper = new AccountHelper();
			taccount = accountHelper.getAutomaticAccount(pCompany, pAccount);
			if (taccount == null) {
				taccount = accountHelper.createAutomaticAccount(pCompany, pAccount, pCurrency, pBranch, pOffice, pInterBranch);
			}
			this.maccounts.put(key, taccount);
		}
		return taccount;
	}

	/**
	 * Definicion de la transaccion de la solicitud (TSUBSISTEMATRANSACCIONESID); null si no esta
	 * definida.
	 */
	public Transactionid getTransactionid(FinancialRequest pFinancialRequest) throws Exception {
		// Version is part of the key, so each version of a transaction is cached on its own.
		String key = pFinancialRequest.getSubsystem() + SEPARATOR + pFinancialRequest.getTransaction() + SEPARATOR
				+ pFinancialRequest.getVersion();
		Transactionid transactionid = this.mtransactionid.get(key);
		if (transactionid == null) {
			transactionid = (Transactionid) Helper.getBean(Transactionid.class, new TransactionidKey(
					pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(), pFinancialRequest.getVersion()));
			// Only found definitions are cached; a missing one is queried again on every call.
			if (transactionid != null) {
				this.mtransactionid.put(key, transactionid);
			}
		}
		return transactionid;
	}

	/**
	 * Caja multiple del usuario de la solicitud; se lee una vez y sus saldos se acumulan aqui hasta
	 * saveMultimpleTeller. FIN098 si el usuario no tiene caja multiple.
	 */
	public Tmultipletransactioncashier getTmultipletransactioncashier(FinancialRequest pFinancialRequest) throws Exception {
		// One cashier per company and user. Repeated calls return the same object, so balance
		// changes accumulate on it.
		String key = pFinancialRequest.getCompany() + SEPARATOR + pFinancialRequest.getUser();
		Tmultipletransactioncashier cashier = this.mmultiplecashier.get(key);
		if (cashier == null) {
			cashier = (Tmultipletransactioncashier) Helper.getBean(Tmultipletransactioncashier.class,
					new TmultipletransactioncashierKey(pFinancialRequest.getCompany(), pFinancialRequest.getUser()));
			// Fails on first use, before anything is cached, so a later call tries the read again.
			if (cashier == null) {
				throw new TorravioException("FIN098", "CAJA MULTIPLE NO DEFINIDA PARA EL USUARIO {0}",
						new Object[] { pFinancialRequest.getUser() });
			}
			this.mmultiplecashier.put(key, cashier);
		}
		return cashier;
	}

	/**
	 * Graba los saldos de las cajas multiples usadas por la transaccion.
	 */
	public void saveMultimpleTeller() throws Exception {
		// Saves every cashier read during the transaction, in first-read order, whether or not its
		// balances changed.
		for (Tmultipletransactioncashier cashier : this.mmultiplecashier.values()) {
			Helper.saveOrUpdate(cashier);
		}
	}

	/**
	 * Terminal vigente de la direccion IP, leido una vez; FIN097 si no esta definido.
	 */
	public Tterminal getTerminal(String pIpaddress) throws Exception {
		// Keyed by IP address alone, not by company.
		Tterminal terminal = this.mterminal.get(pIpaddress);
		if (terminal == null) {
			UtilHB utilHB = new UtilHB(HQL_TERMINAL);
			utilHB.setString("ip", pIpaddress);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// Read-only because the terminal is only consulted and cached, never saved by this
			// class.
			utilHB.setReadonly(true);
			terminal = (Tterminal) utilHB.getObject();
			if (terminal == null) {
				// Nothing is cached on failure, so the next call queries again.
				throw new TorravioException("FIN097", "TERMINAL NO DEFINIDO PARA LA DIRECCION IP {0}", new Object[] { pIpaddress });
			}
			this.mterminal.put(pIpaddress, terminal);
		}
		return terminal;
	}

	public Date getAccountingdate() {
		return this.accountingdate;
	}

	public void setAccountingdate(Date pAccountingdate) {
		this.accountingdate = pAccountingdate;
	}

	public Date getTellerdate() {
		return this.tellerdate;
	}

	public void setTellerdate(Date pTellerdate) {
		this.tellerdate = pTellerdate;
	}

	public Date getReportdate() {
		return this.reportdate;
	}

	public void setReportDate(Date pReportdate) {
		this.reportdate = pReportdate;
	}

	public FinancialTransaction getFinancialTransaction() {
		return this.financialTransaction;
	}

	/**
	 * Cleared by clean(). While it is null, ExchangeRates falls back to the company of the message
	 * detail.
	 */
	public void setFinancialTransaction(FinancialTransaction pFinancialTransaction) {
		this.financialTransaction = pFinancialTransaction;
	}
}
