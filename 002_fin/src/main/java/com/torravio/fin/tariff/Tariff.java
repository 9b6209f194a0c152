/*
 * Works out the charge for one transaction item by finding a tariff record and then applying its
 * percentage, day-count rate or pluggable command class. The constructors record either an account
 * or product coordinates, plus subsystem, transaction, version, item, channel and base amount.
 * calculate() calls getTariff(), which fills abstractTariff by trying sources in turn and throws
 * FIN012 if none matches. The raw value is then clamped to the minimum and maximum, the additional
 * amount is added, and the result is converted with the rates that fillExchangeRates leaves in
 * buyRate and sellRate. getRateToApply separately builds an interest rate from a referential rate
 * and a margin.
 */
package com.torravio.fin.tariff;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.financial.tariff.AbstractTariff;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;

import java.math.BigDecimal;

public class Tariff {

	private FinancialHelper financialHelper = null;

	/**
	 * Named HQL for the account-specific tariff. It matches every key column and takes only the
	 * row whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
	 */
	private static final String HQL_ACCOUNT_TARIFF = " from com.torravio.hb.persistence.tariff.Taccounttariff tariff " +
			" where tariff.pk.ccuenta = :account and tariff.pk.cpersona_compania = :cia " +
			" and tariff.pk.csubsistema = :subsystem and tariff.pk.ctransaccion = :transaction " +
			" and tariff.pk.versiontransaccion = :version and tariff.pk.rubro = :item " +
			" and tariff.pk.ccanal = :channel and tariff.pk.cestatuscuenta = :status " +
			" and tariff.pk.fhasta = :v_timestamp  ";

	private Taccount taccount;

	private String subsystem;

	private String transaction;

	private String version;

	private Integer item;

	private String channel;

	private Integer office;

	private Integer branch;

	private BigDecimal baseamount;

	private String currency;

	/**
	 * Both rates start at one, so when fillExchangeRates returns early the conversion step
	 * multiplies and divides by one and only rescales the value to precision.
	 */
	private BigDecimal buyRate = Constant.BD_ONE;

	private BigDecimal sellRate = Constant.BD_ONE;

	private Integer company;

	private String productgroup;

	private String product;

	private String status;

	/**
	 * Stays null until calculate(Integer) sets it or calculate() fills it from the currency's
	 * decimal places. Once set, later calls on the same instance keep it.
	 */
	private Integer precision;

	private FinancialRequest financialrequest;

	/**
	 * Number of days for the rate formula, also passed to a command tariff. If it is null the rate
	 * formula uses one day.
	 */
	private Integer term;

	/**
	 * The tariff found by getTariff(). Every calculation step reads its percentage, rate, command,
	 * limits, additional value and currency.
	 */
	private AbstractTariff abstractTariff;

	/**
	 * Without an account or product coordinates, only the cashier default in getProductTariff can
	 * match. That default applies only to the CASH and VIEW subsystems; anything else ends in
	 * FIN012.
	 */
	public Tariff(String pCurrency, String pSubsystem, String pTransaction, String pVersion, Integer pItem,
			String pChanel, BigDecimal pBaseamount) throws Exception {
		financialHelper = FinancialHelper.getInstance();
		taccount = null;
		currency = pCurrency;
		subsystem = pSubsystem;
		transaction = pTransaction;
		version = pVersion;
		item = pItem;
		channel = pChanel;
		baseamount = pBaseamount;
	}

	/**
	 * The currency always comes from the account, and pAccount must not be null. No office is set,
	 * so the office tariff lookup is skipped.
	 */
	public Tariff(Taccount pAccount, String pSubsystem, String pTransaction, String pVersion, Integer pItem,
			String pChanel, BigDecimal pBaseamount, Integer pBranch) throws Exception {
		financialHelper = FinancialHelper.getInstance();
		taccount = pAccount;
		currency = pAccount.getCmoneda();
		subsystem = pSubsystem;
		transaction = pTransaction;
		version = pVersion;
		item = pItem;
		channel = pChanel;
		baseamount = pBaseamount;
		branch = pBranch;
	}

	/**
	 * Supplying both branch and office enables the office tariff lookup ahead of the branch
	 * lookup.
	 */
	public Tariff(Taccount pAccount, String pSubsystem, String pTransaction, String pVersion, Integer pItem,
			String pChanel, BigDecimal pBaseamount, Integer pBranch, Integer pOffice) throws Exception {
		financialHelper = FinancialHelper.getInstance();
		taccount = pAccount;
		currency = pAccount.getCmoneda();
		subsystem = pSubsystem;
		transaction = pTransaction;
		version = pVersion;
		item = pItem;
		channel = pChanel;
		baseamount = pBaseamount;
		branch = pBranch;
		office = pOffice;
	}

	/**
	 * Routing fields, branch and office come from the request. A request that carries an
	 * accounting date also enables the promotion tariff lookup.
	 */
	public Tariff(Taccount pAccount, FinancialRequest pFinancialrequest, Integer pItem, BigDecimal pBaseamount)
			throws Exception {
		financialHelper = FinancialHelper.getInstance();
		taccount = pAccount;
		currency = pAccount.getCmoneda();
		financialrequest = pFinancialrequest;
		subsystem = financialrequest.getSubsystem();
		transaction = financialrequest.getTransaction();
		version = financialrequest.getVersion();
		item = pItem;
		channel = financialrequest.getChannel();
		branch = financialrequest.getOriginBranch();
		office = financialrequest.getOriginOffice();
		baseamount = pBaseamount;
	}

	/**
	 * With no account, getTariff goes straight to the product tariff keyed by company, group,
	 * product, status and currency.
	 */
	public Tariff(Integer pCompany, String pProductGroup, String pProduct, String pStatus, String pCurrency,
			String pSubsystem, String pTransaction, String pVersion, Integer pItem, String pChanel, BigDecimal pBaseamount)
			throws Exception {
		financialHelper = FinancialHelper.getInstance();
		company = pCompany;
		productgroup = pProductGroup;
		product = pProduct;
		status = pStatus;
		currency = pCurrency;
		subsystem = pSubsystem;
		transaction = pTransaction;
		version = pVersion;
		item = pItem;
		channel = pChanel;
		baseamount = pBaseamount;
		taccount = null;
	}

	/**
	 * Same as the product constructor, but the term feeds the day-count formula.
	 */
	public Tariff(Integer pCompany, String pProductGroup, String pProduct, String pStatus, String pCurrency,
			String pSubsystem, String pTransaction, String pVersion, Integer pItem, String pChanel, BigDecimal pBaseamount,
			Integer pTerm) throws Exception {
		financialHelper = FinancialHelper.getInstance();
		company = pCompany;
		productgroup = pProductGroup;
		product = pProduct;
		status = pStatus;
		currency = pCurrency;
		subsystem = pSubsystem;
		transaction = pTransaction;
		version = pVersion;
		item = pItem;
		channel = pChanel;
		baseamount = pBaseamount;
		term = pTerm;
		taccount = null;
	}

	/**
	 * The supplied precision overrides the currency's decimal places for this and any later call
	 * on this instance.
	 */
	public BigDecimal calculate(Integer pPrecision) throws Exception {
		this.precision = pPrecision;
		return this.calculate();
	}

	/**
	 * Order matters here. The tariff must be found before its command or percentage is read, and
	 * the min/max step runs after both calculation branches.
	 */
	public BigDecimal calculate() throws Exception {
		BigDecimal value = Constant.BD_ZERO;
		getTariff();
		Tcurrencyid tcurrencyid = null;

		if (taccount != null) {
			currency = taccount.getCmoneda();
		}
		tcurrencyid = financialHelper.getTcurrencyid(currency);
		if (precision == null) {
			precision = tcurrencyid.getNumerodecimales();
		}
		// A command class name on the tariff takes priority over the percentage and rate fields,
		// and the command receives the term and precision.
		if (abstractTariff.getComando() != null) {
			CommandTariff commandTariff = getCommandTariff();
			value = commandTariff.calculate(abstractTariff, taccount, baseamount, precision, term);
		} else {
			value = calculateAbstractTariff(value);
		}
		value = calculateMinMax(value);
		return value;
	}

	private BigDecimal calculateAbstractTariff(BigDecimal value) throws Exception {
		if (abstractTariff.getPorcentaje() != null) {
			value = baseamount.multiply(abstractTariff.getPorcentaje());
			// Rounded half up. Example: 1000 at 1.5 percent gives 1000 * 1.5 / 100 =
			// 15.00.
			value = value.divide(Constant.BD_ONE_HUNDRED, precision.intValue(), BigDecimal.ROUND_HALF_UP);
		} else if (abstractTariff.getTasa() != null) {
			// Example with rate 12 on 1000 for 30 days: 1000 * 12 * 30 / 36000 = 10.00. With no
			// term, plazo is 1 and 1000 * 12 / 36000 rounds to 0.33 at precision 2.
			BigDecimal plazo = BigDecimal.ONE;
			if (this.term != null) {
				plazo = new BigDecimal(this.term);
			}
			// annual percentage rate over a 360-day year, applied for the term in days
			value = baseamount.multiply(abstractTariff.getTasa()).multiply(plazo);
			value = value.divide(new BigDecimal("36000"), precision.intValue(), BigDecimal.ROUND_HALF_UP);
		}
		// If the tariff has neither a percentage nor a rate, the value stays zero and only the
		// minimum or additional value can make it positive.
		return value;
	}

	/**
	 * The class is loaded by name and built with its no-argument constructor. Other reflection
	 * failures, such as instantiation or access errors, propagate unwrapped.
	 */
	private CommandTariff getCommandTariff() throws Exception {
		CommandTariff command = null;
		try {
			command = (CommandTariff) Class.forName(abstractTariff.getComando()).newInstance();
		} catch (ClassNotFoundException e) {
			throw new TorravioException("FIN010",
					"COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3}", e, abstractTariff.getComando(),
					this.subsystem, this.transaction, this.version);
		} catch (ClassCastException e) {
			throw new TorravioException(
					"FIN067",
					"COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} NO IMPLEMENTA {4}", e,
					abstractTariff.getComando(), this.subsystem, this.transaction, this.version, Tariff.class.getName());
		}
		return command;
	}

	/**
	 * A limit of zero or below is ignored. Example: with minimum 5 and maximum 50, a value of 3
	 * becomes 5 and 80 becomes 50, while 20 is left unchanged.
	 */
	private BigDecimal calculateMinMax(BigDecimal value) throws Exception {
		BigDecimal min = abstractTariff.getCobrominimo();
		BigDecimal max = abstractTariff.getCobromaximo();
		if (min != null && min.compareTo(Constant.BD_ZERO) > 0 && value.compareTo(min) < 0) {
			value = min;
		}
		if (max != null && max.compareTo(Constant.BD_ZERO) > 0 && value.compareTo(max) > 0) {
			value = max;
		}
		return calculateMinMaxAbst(value);
	}

	/**
	 * The additional value is added after clamping, so the final charge can exceed the maximum.
	 * Percentage tariffs skip conversion because their value already follows the base amount's
	 * currency.
	 */
	public BigDecimal calculateMinMaxAbst(BigDecimal value) throws Exception {

		if (abstractTariff.getValoradicional() != null) {
			value = value.add(abstractTariff.getValoradicional());
		}
		if (abstractTariff.getPorcentaje() == null) {
			fillExchangeRates(value);
			value = value.multiply(buyRate).divide(sellRate, precision, BigDecimal.ROUND_HALF_UP);
		}
		return value;
	}

	public void getTariff() throws Exception {

		// Without an accounting date on a request, no promotion tariff is looked up.
		if (this.financialrequest != null && this.financialrequest.getAccountingDate() != null)
			this.abstractTariff = financialHelper.getTproductpromotiontariff(this.taccount,
					this.financialrequest.getAccountingDate(), this.subsystem, this.transaction, this.version, this.item,
					this.channel, this.baseamount);

		// Later lookups here assign abstractTariff unconditionally. When an account is present,
		// the person tariff and then the account's tariff code replace whatever was found before.
		obtainPersonTariff();
		if (this.taccount != null && this.taccount.getCtarifario() != null)
			this.abstractTariff = financialHelper.getTgeneraltariffCurrency(this.taccount.getCtarifario(), this.subsystem,
					this.transaction, this.version, this.item, this.channel, this.taccount.getCestatuscuenta(),
					this.baseamount, this.taccount.getCmoneda());
		// The account-specific tariff query is used only when the earlier account lookups found
		// nothing.
		if (this.taccount != null && this.abstractTariff == null)
			this.abstractTariff = getAccounttarif();
		// Office is tried before branch, and both are skipped once a tariff is found.
		obtainOfficeTariff();
		obtainBranchTariff();
		getProductTariff();
		if (this.abstractTariff == null) {
			throw new TorravioException("FIN012",
					"TARIFARIO NO DEFINIDO SUBSISTEMA {0} TRANSACCION {1} VERSION {2} RUBRO {3} CANAL {4} MONTO {5}",
					this.subsystem, this.transaction, this.version, this.item, this.channel, this.baseamount);
		}

	}

	public void obtainPersonTariff() throws Exception {
		if (this.taccount != null)
			this.abstractTariff = financialHelper.getTpersontariff(this.taccount, this.subsystem, this.transaction, this.version,
					this.item, this.channel, this.baseamount);
	}

	public void obtainOfficeTariff() throws Exception {
		// Requires an account and both branch and office. An office without a branch is never
		// used.
		if (this.taccount != null && this.abstractTariff == null && this.branch != null && this.office != null) {
			this.abstractTariff = financialHelper.getTofficetariff(this.taccount, this.branch, this.office, this.subsystem,
					this.transaction, this.version, this.item, this.channel, this.baseamount);
		}
	}

	public void obtainBranchTariff() throws Exception {
		if (this.taccount != null && this.abstractTariff == null && this.branch != null) {
			this.abstractTariff = financialHelper.getTbranchtariff(this.taccount, this.branch, this.subsystem, this.transaction,
					this.version, this.item, this.channel, this.baseamount);
		}
	}

	private void getProductTariff() throws Exception {
		if (this.abstractTariff == null) {
			obtainProductTariff();
		}
		// Last resort for the cashier and view subsystems only. It reads the tariff code and
		// status from configuration and uses the transaction's own currency.
		if (this.abstractTariff == null && (this.subsystem.compareTo(SubsystemTypes.CASH.getCode()) == 0 || this.subsystem.compareTo(SubsystemTypes.VIEW.getCode()) == 0)) {
			String tariffcode = FinancialParameters.getConfig().getString("cashiertariff");
			String statustariffcode = FinancialParameters.getConfig().getString("statuscashiertariff");
			this.abstractTariff = financialHelper.getTgeneraltariffCurrency(tariffcode, this.subsystem, this.transaction,
					this.version, this.item, this.channel, statustariffcode, this.baseamount, this.currency);
		}
	}

	/**
	 * Account product fields take precedence. Product coordinates from the constructor are used
	 * only when the account is absent or lacks group or product.
	 */
	public void obtainProductTariff() throws Exception {
		if (this.taccount != null && this.taccount.getCgrupoproducto() != null && this.taccount.getCproducto() != null)
			this.abstractTariff = financialHelper.getTproducttariff(this.taccount, this.subsystem, this.transaction,
					this.version, this.item, this.channel, this.baseamount);
		else if (this.productgroup != null && this.product != null)
			this.abstractTariff = financialHelper.getTproducttariff(this.company, this.productgroup, this.product, this.status,
					this.subsystem, this.transaction, this.version, this.item, this.channel, this.baseamount, this.currency);
	}

	private void fillExchangeRates(BigDecimal pValue) throws Exception {
		// No conversion happens when the transaction currency equals the tariff currency or when
		// the value is zero. In both cases the rates stay as they were.
		if (this.currency.compareTo(this.abstractTariff.getCmoneda()) == 0) {
			return;
		}
		if (pValue.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}
		// "D" is used when the tariff currency is the configured local currency, and "O"
		// otherwise. The exchange type also comes from configuration.
		String originDestiny = "D";
		String localCurrency = FinancialParameters.getConfig().getString("localCurrency");
		String exchangetype = FinancialParameters.getConfig().getString("exchangetype");
		if (this.abstractTariff.getCmoneda().compareTo(localCurrency) != 0) {
			originDestiny = "O";
		}
		ExchangeRates exchangeRates = new ExchangeRates(pValue, this.currency, this.abstractTariff.getCmoneda(), originDestiny,
				exchangetype, Integer.valueOf(2));
		this.buyRate = exchangeRates.getBuyQuote();
		this.sellRate = exchangeRates.getSellQuote();
	}

	/**
	 * Requires an account with a primary key. All parameters of HQL_ACCOUNT_TARIFF are bound here,
	 * and the result is cast directly to AbstractTariff.
	 */
	private AbstractTariff getAccounttarif() throws Exception {
		UtilHB utilhb = new UtilHB(HQL_ACCOUNT_TARIFF);
		utilhb.setString("account", this.taccount.getPk().getCcuenta());
		utilhb.setInteger("cia", this.taccount.getPk().getCpersona_compania());
		utilhb.setString("subsystem", this.subsystem);
		utilhb.setString("transaction", this.transaction);
		utilhb.setString("version", this.version);
		utilhb.setInteger("item", this.item);
		utilhb.setString("channel", this.channel);
		utilhb.setString("status", this.taccount.getCestatuscuenta());
		utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		return (AbstractTariff) utilhb.getObject();
	}

	public AbstractTariff getAbstractTariff() {
		return this.abstractTariff;
	}

	/**
	 * Looks up the rate tariff by account, category, balance group, amount and days. A missing
	 * rate tariff, or an operator getRate does not handle, ends in GEN009.
	 */
	public BigDecimal getRateToApply(Integer days, String pCategory, String pBalancegroup) throws Exception {
		BigDecimal rate = null;
		Tproductratetariff tproductratetariff = financialHelper.getTproductratetariff(this.taccount, pCategory, pBalancegroup,
				this.baseamount, days);
		if (tproductratetariff != null) {
			rate = getRate(tproductratetariff.getCtasareferencial(), tproductratetariff.getRelacionmatematica(),
					tproductratetariff.getMargen());
		}
		if (rate == null) {
			throw new TorravioException(
					"GEN009",
					"TARIFARIO TASAS NO DEFINID0 CUENTA {0} SUB {1} G.PRO {2} PRO {3} CAT {4} G.bal {5} MON {6} PLAZO {7} MONTO {8}",
					this.taccount.getPk().getCcuenta(), this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(),
					this.taccount.getCproducto(), pCategory, pBalancegroup, this.taccount.getCmoneda(), days, this.baseamount);
		}
		return rate;
	}

	/**
	 * Example with base rate 8 and margin 2: "+" gives 10, "-" gives 6 and "%" multiplies to 16.
	 * Any other operator returns null.
	 */
	private BigDecimal getRate(String pReferencialrate, String mathematicoperator, BigDecimal pMargin) throws Exception {
		BigDecimal rate = null;
		Treferentialrates treferencialrates = financialHelper.getTreferencialrates(this.taccount.getPk()
				.getCpersona_compania(), pReferencialrate, this.taccount.getCmoneda());
		BigDecimal baserate = treferencialrates.getTasa();
		if (mathematicoperator.compareTo("+") == 0) {
			rate = baserate.add(pMargin);
		}
		if (mathematicoperator.compareTo("-") == 0) {
			rate = baserate.subtract(pMargin);
		}
		if (mathematicoperator.compareTo("%") == 0) {
			rate = baserate.multiply(pMargin);
		}
		return rate;
	}
}
