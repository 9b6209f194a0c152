package com.torravio.fin.template;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.exchange.ExchangeProfitLossSubsystem;
import com.torravio.fin.exchange.ExchangeSubsystem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.template.enums.EnumTemplate;
import com.torravio.fin.template.functions.TemplateFunctions;
import com.torravio.fin.template.process.TemplateProcess;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.RequestTypes;
import com.torravio.rules.helper.RuleHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TemplateUtil.
 */
public class TemplateUtil {

	private static final Logger log = LoggerFactory.getLogger(TemplateUtil.class);

	private static TemplateUtil cache;

	/** The Constant RECORDN_REGEX. */
	private static final String RECORDN_REGEX = "rn|_recordn";

	/** The Constant RECORD_RN. */
	private static final String RECORD_RN = "rn";

	/** The Constant RECORD_RECORDN. */
	private static final String RECORD_RECORDN = "_recordn";

	/** The Constant DOT_REGEX. */
	private final static String DOT_REGEX = "\\.";

	/** The Constant DOT. */
	private final static String DOT = ".";

	/** The Constant COMMA. */
	private final static String COMMA = ",";

	private final static String officialcurrency = PropertiesHandler.getConfig("financial").getString("localCurrency");

	private static Tcurrencyid tcurrencyid;

	/** The Constant LPTHS. */
	public final static String LPTHS = "(";// be careful must have

	/** The Constant AUTOMATICITEM. */
	private final static String AUTOMATICITEM = "X";

	private static final String HQL_SUBACCOUNT = "select tac.numerocuotascapital from Ttermaccount tac where tac.pk.fhasta=:vfhasta and tac.pk.ccuenta=:vaccount ";

	private static String HQL_QUOTA_EXPIRATION_DATE = "select tq.fvencimiento from com.torravio.hb.persistence.acco.loan.Tquotasaccount tq "
			+ "where tq.pk.ccuenta=:vccuenta and tq.pk.subcuenta=:vsubcuenta and tq.pk.ssubcuenta=:vssubcuenta and tq.pk.fhasta=:vfhasta and tq.pk.cpersona_compania=:vcpersona_compania ";

	static {
		try {
			tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(officialcurrency);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the single instance of TemplateUtil.
	 *
	 * @return single instance of TemplateUtil
	 */
	public static TemplateUtil getInstance() {
		synchronized (TemplateUtil.class) {
			if (cache == null) {
				cache = new TemplateUtil();
			}
		}
		return cache;
	}

	/**
	 * Complete percent.
	 *
	 * @param pItemRequest
	 *            the item request
	 * @param pItem
	 *            the t item
	 * @throws Exception
	 *             the exception
	 */
	public void completePercent(ItemRequest pItemRequest, TItem pItem) throws Exception {

		if (!StringUtils.isEmpty(pItem.getPercent())) {

			BigDecimal percent = new BigDecimal(pItem.getPercent());

			if (percent.compareTo(BigDecimal.ZERO) >= 0) {

				BigDecimal amountParent = pItemRequest.getAmount();

				percent = percent.divide(Constant.BD_ONE_HUNDRED, 6, BigDecimal.ROUND_HALF_UP).multiply(amountParent)
						.divide(BigDecimal.ONE, 6, BigDecimal.ROUND_HALF_UP);

				pItemRequest.setAmount(percent);
			}
		}
	}

	/**
	 * Verify account company.
	 *
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pItemRequest
	 *            the item request
	 * @throws Exception
	 *             the exception
	 */
	public void verifyAccountCompany(FinancialRequest pFinancialRequest, ItemRequest pItemRequest) throws Exception {

		if (pItemRequest.getAccountcompany() == null) {
			pItemRequest.setAccountcompany(pFinancialRequest.getCompany());
		}
	}

	/**
	 * Verify exchange.
	 *
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pItemRequest
	 *            the item request
	 * @throws Exception
	 *             the exception
	 */
	public void verifyExchange(FinancialRequest pFinancialRequest, ItemRequest pItemRequest) throws Exception {

		if (pItemRequest.isExchange() ||
				((pItemRequest.getFinalcurrency() != null && pItemRequest.getOrigincurrency() != null))
						&& pItemRequest.getFinalcurrency().compareTo(pItemRequest.getOrigincurrency()) != 0)

		{

			FinancialTransaction financialTransaction = TransactionHelper.getTransactionData().getFinancialTransaction();

			if (pItemRequest.isExchange()) {

				verifyExchangePairItem(pItemRequest);

			} else if (pItemRequest.getFinalcurrency().compareTo(officialcurrency) != 0
					|| pItemRequest.getOrigincurrency().compareTo(officialcurrency) != 0) {

				pItemRequest.setOriginalcurrency(pItemRequest.getOrigincurrency());
				pItemRequest.setOriginalfinalcurrency(pItemRequest.getFinalcurrency());
				pItemRequest.setOriginalexchangerate(pItemRequest.getExchangerate());

				// A foreign final currency means the client is buying foreign currency from the
				// bank, so this is a bank sale. Only a local final currency, with a foreign origin
				// by the outer check, is a purchase.
				if (pItemRequest.getFinalcurrency().compareTo(officialcurrency) != 0) {

					processSale(financialTransaction, pFinancialRequest, pItemRequest,
							pItemRequest.getOriginalcurrency(), pItemRequest.getOriginalfinalcurrency());

				} else if (pItemRequest.getFinalcurrency().compareTo(officialcurrency) == 0) {

					// The arguments are passed in swapped order, so that pLocalCurrency receives
					// the local final currency and pExchangeCurrency the foreign origin.
					processPurchase(financialTransaction, pFinancialRequest, pItemRequest,
							pItemRequest.getOriginalfinalcurrency(), pItemRequest.getOriginalcurrency());
				}
			}

		}
	}

	/**
	 * @param pItemRequest
	 */
	private void verifyExchangePairItem(ItemRequest pItemRequest) {

		// This is the second pass over an item already posted as a sale or purchase. If its
		// original final currency is foreign, the item is restated in that currency: amount / rate
		// at 2 decimals, with the local amount kept as the official amount. Example: 1000.00 local
		// at rate 4.00 gives 250.00. Otherwise it reverts to the stored official amount in local
		// currency at rate 1.
		if (pItemRequest.getOriginalfinalcurrency().compareTo(officialcurrency) != 0) {

			pItemRequest.setOrigincurrency(pItemRequest.getOriginalfinalcurrency());
			pItemRequest.setAccountcurrency(pItemRequest.getOriginalfinalcurrency());
			pItemRequest.setFinalcurrency(pItemRequest.getOriginalfinalcurrency());
			pItemRequest.setExchangerate(pItemRequest.getOriginalexchangerate());

			BigDecimal accountAmount = pItemRequest.getAmount().divide(pItemRequest.getExchangerate(), 2,
					BigDecimal.ROUND_HALF_UP);

			pItemRequest.setOfficialamount(pItemRequest.getAmount());
			pItemRequest.setAmount(accountAmount);
			pItemRequest.setExchange(false);
		} else {
			pItemRequest.setAmount(pItemRequest.getOfficialamount());
			pItemRequest.setExchangerate(BigDecimal.ONE);
			pItemRequest.setAccountcurrency(officialcurrency);
			pItemRequest.setOrigincurrency(officialcurrency);
			pItemRequest.setFinalcurrency(officialcurrency);
			pItemRequest.setExchange(false);
		}

	}

	/**
	 * Process sale.
	 *
	 * @param pFinancialTransaction
	 *            the financial transaction
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pItemRequest
	 *            the item request
	 * @param pLocalCurrency
	 *            the local currency
	 * @param pExchangeCurrency
	 *            the exchange currency
	 * @throws Exception
	 *             the exception
	 */
	private void processSale(FinancialTransaction pFinancialTransaction, FinancialRequest pFinancialRequest,
			ItemRequest pItemRequest, String pLocalCurrency, String pExchangeCurrency) throws Exception {

		if (pItemRequest.getExchangerate() == null) {
			throw new TorravioException("FIN091", "COTIZACIÓN VENTA ES NECESARIA EN UNA VENTA DE DIVISAS",
					new Object[0]);
		}

		// The item amount is in local currency here. Dividing by the sale rate gives the foreign
		// amount at 2 decimals. Example: 500.00 / 5.00 = 100.00.
		BigDecimal accountAmount = pItemRequest.getAmount().divide(pItemRequest.getExchangerate(), 2,
				BigDecimal.ROUND_HALF_UP);
		ExchangeSubsystem e = ExchangeSubsystem.getExchangeSubsystem(SubsystemTypes.CASH.getCode());
		processPosDiv(pFinancialTransaction, pFinancialRequest, pItemRequest, accountAmount, pItemRequest.getAmount(),
				e.getSellEventCode(), pLocalCurrency, pExchangeCurrency);
		// A sale gains the local amount taken in over the foreign amount at the official rate, the
		// reverse of a purchase, so both amounts go in negated. Example: 500.00 taken in for 100.00
		// worth 480.00 at 4.80 gives a profit of 20.00.
		processProfitOrLose(pFinancialTransaction, pFinancialRequest, pItemRequest, accountAmount.negate(),
				pItemRequest.getAmount().negate(), pExchangeCurrency);

		// Marking the item as exchanged with rate 1 makes a later verifyExchange call take the
		// verifyExchangePairItem path instead of posting the sale again.
		pItemRequest.setFinalcurrency(pItemRequest.getOrigincurrency());
		pItemRequest.setExchangerate(BigDecimal.ONE);
		pItemRequest.setExchange(true);
	}

	/**
	 * Process purchase.
	 *
	 * @param pFinancialTransaction
	 *            the financial transaction
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pItemRequest
	 *            the item request
	 * @param pLocalCurrency
	 *            the local currency
	 * @param pExchangeCurrency
	 *            the exchange currency
	 * @throws Exception
	 *             the exception
	 */
	private void processPurchase(FinancialTransaction pFinancialTransaction, FinancialRequest pFinancialRequest,
			ItemRequest pItemRequest, String pLocalCurrency, String pExchangeCurrency) throws Exception {

		if (pItemRequest.getExchangerate() == null) {
			throw new TorravioException("FIN090", "COTIZACIÓN COMPRA ES NECESARIA EN UNA COMPRA DE DIVISAS",
					new Object[0]);
		}

		// The amount here is foreign. Multiplying by the purchase rate gives local currency, which
		// is rounded to the local currency's decimals loaded at class start. Example: 100 × 4.75 =
		// 475.00 with 2 decimals.
		BigDecimal officialValue = pItemRequest.getAmount().multiply(pItemRequest.getExchangerate());
		officialValue = officialValue.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_UP);
		pItemRequest.setOfficialamount(officialValue);

		// The account currency becomes the foreign side so that the item is booked in the currency
		// actually received.
		pItemRequest.setAccountcurrency(pExchangeCurrency);
		ExchangeSubsystem e = ExchangeSubsystem.getExchangeSubsystem(SubsystemTypes.CASH.getCode());
		processPosDiv(pFinancialTransaction, pFinancialRequest, pItemRequest, pItemRequest.getAmount(), officialValue,
				e.getBuyEventCode(), pLocalCurrency, pExchangeCurrency);
		processProfitOrLose(pFinancialTransaction, pFinancialRequest, pItemRequest, pItemRequest.getAmount(),
				officialValue, pExchangeCurrency);

		pItemRequest.setExchange(true);
	}

	/**
	 * Process profit or lose.
	 *
	 * @param pFinancialTransaction
	 *            the financial transaction
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pItemRequest
	 *            the item request
	 * @param pAmount
	 *            the amount
	 * @param pOfficialValue
	 *            the official value
	 * @param pCurrency
	 *            the currency
	 * @throws Exception
	 *             the exception
	 */
	private void processProfitOrLose(FinancialTransaction pFinancialTransaction, FinancialRequest pFinancialRequest,
			ItemRequest pItemRequest, BigDecimal pAmount, BigDecimal pOfficialValue, String pCurrency) throws Exception {

		// Profit or loss is the foreign amount valued at the configured official rate, minus the
		// local value the customer was charged. Both sides are rounded to the decimals of
		// pCurrency. Example: 100 × 4.80 = 480.00 minus 475.00 gives a profit of 5.00.
		BigDecimal officialRate = getOfficialRate(pFinancialRequest.getCompany(), pCurrency);

		BigDecimal difference = pAmount.multiply(officialRate);
		Tcurrencyid currencyId = FinancialHelper.getInstance().getTcurrencyid(pCurrency);

		difference = difference.divide(BigDecimal.ONE, currencyId.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_UP);
		BigDecimal valor = pOfficialValue.divide(BigDecimal.ONE, currencyId.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_UP);
		difference = difference.subtract(valor);
		difference = difference.divide(BigDecimal.ONE, currencyId.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_UP);

		// A difference of zero posts nothing. The request is cloned so that the caller's request
		// keeps its items and transaction codes.
		if (difference.compareTo(BigDecimal.ZERO) != 0)
			saveProfitOrLose(pFinancialTransaction, pFinancialRequest.cloneMe(), difference, pItemRequest.getAccount(),
					officialRate);
	}

	/**
	 * Process pos div.
	 *
	 * @param pFinancialTransaction
	 *            the financial transaction
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pItemRequest
	 *            the item request
	 * @param pAccountValue
	 *            the account value
	 * @param pOfficialValue
	 *            the official value
	 * @param pEventCode
	 *            the event code
	 * @param pLocalCurrency
	 *            the local currency
	 * @param pExchangeCurrency
	 *            the exchange currency
	 * @throws Exception
	 *             the exception
	 */
	private void processPosDiv(FinancialTransaction pFinancialTransaction, FinancialRequest pFinancialRequest,
			ItemRequest pItemRequest, BigDecimal pAccountValue, BigDecimal pOfficialValue, String pEventCode,
			String pLocalCurrency, String pExchangeCurrency) throws Exception {

		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.CASH.getCode(), pEventCode, pFinancialRequest.getCompany());

		// The position movement is posted as a separate, non-template transaction on a clone,
		// built from the event's subsystem, transaction and version. The caller's request is left
		// untouched.
		FinancialRequest frqPurchases = pFinancialRequest.cloneMe();
		frqPurchases.setTemplate(false);
		frqPurchases.cleanItems();
		frqPurchases.setSubsystem(event.getCsubsistema_transaccion());
		frqPurchases.setTransaction(event.getCtransaccion());
		frqPurchases.setVersion(event.getVersiontransaccion());

		// Item 1 is the local-currency side at rate 1. Item 2 is the foreign side, which carries
		// its local value as the official amount and the deal rate. Both sides use the same
		// account.
		ItemRequest itemPosDiv = new ItemRequest(Integer.valueOf(1), pFinancialRequest.getCompany(),
				pItemRequest.getAccount(), Constant.BD_SUBACCOUNT, pOfficialValue, pLocalCurrency);
		itemPosDiv.setOrigincurrency(pLocalCurrency);
		itemPosDiv.setOriginammount(pOfficialValue);
		itemPosDiv.setExchangerate(BigDecimal.ONE);
		itemPosDiv.setExchange(false);
		frqPurchases.addItem(itemPosDiv);

		ItemRequest itemDivisa = new ItemRequest(Integer.valueOf(2), pFinancialRequest.getCompany(),
				pItemRequest.getAccount(), Constant.BD_SUBACCOUNT, pAccountValue, pExchangeCurrency);
		itemDivisa.setOrigincurrency(pExchangeCurrency);
		itemDivisa.setFinalcurrency(pExchangeCurrency);
		itemDivisa.setOfficialamount(pOfficialValue);
		itemDivisa.setExchangerate(pItemRequest.getExchangerate());
		itemDivisa.setExchange(false);
		frqPurchases.addItem(itemDivisa);

		pFinancialTransaction.processTransaction(frqPurchases, new Object[0]);
	}

	/**
	 * Save profit or lose.
	 *
	 * @param pFinancialTransaction
	 *            the financial transaction
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pOfficialAmount
	 *            the official amount
	 * @param pAccount
	 *            the account
	 * @param pOfficialRate
	 *            the official rate
	 * @throws Exception
	 *             the exception
	 */
	private void saveProfitOrLose(FinancialTransaction pFinancialTransaction, FinancialRequest pFinancialRequest,
			BigDecimal pOfficialAmount, String pAccount, BigDecimal pOfficialRate) throws Exception {

		pFinancialRequest.setTemplate(false);
		ExchangeProfitLossSubsystem e = ExchangeProfitLossSubsystem.getExchangeProfitLossSubsystem(SubsystemTypes.CASH.getCode());
		String event = e.getProfitEventCode();
		// The sign picks the event, profit for a positive difference and loss for a negative one.
		// The amount is then made positive, since the posted item only carries a magnitude.
		if (pOfficialAmount.compareTo(Constant.BD_ZERO) < 0) {
			event = e.getLossEventCode();
			pOfficialAmount = pOfficialAmount.multiply(Constant.BD_ONE_NEGATIVE);
		}
		Tsubsystemtransactionevent tSubsystemEvent = FinancialHelper.getInstance().getTsubsystemtransactionevent(SubsystemTypes.CASH.getCode(), event, pFinancialRequest.getCompany());
		pFinancialRequest.setSubsystem(tSubsystemEvent.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(tSubsystemEvent.getCtransaccion());
		pFinancialRequest.setVersion(tSubsystemEvent.getVersiontransaccion());

		pFinancialRequest.cleanItems();
		pFinancialRequest.setExchangeitems(null);

		ItemRequest item = new ItemRequest(tSubsystemEvent.getRubro(), pFinancialRequest.getCompany(), pAccount,
				Constant.BD_SUBACCOUNT, pOfficialAmount, officialcurrency);
		item.setExchangerate(pOfficialRate);

		// With an account present, the accounting entry is marked as automatic.
		if (pAccount != null) {

			item.setAccountantautomaticaccount(Boolean.valueOf(true));
		}

		pFinancialRequest.addItem(item);

		if (!pFinancialRequest.getItems().isEmpty())
			pFinancialTransaction.processTransaction(pFinancialRequest, new Object[0]);
	}

	/**
	 * Gets the official rate.
	 *
	 * @param pCompany
	 *            the company
	 * @param pCurrency
	 *            the currency
	 * @return the official rate
	 * @throws Exception
	 *             the exception
	 */
	private BigDecimal getOfficialRate(Integer pCompany, String pCurrency) throws Exception {

		// The exchange type is read from configuration on every call. getCotizacionaplicar of that
		// rate row is the official rate used for profit and loss.
		String exchangeType = PropertiesHandler.getConfig("financial").getString("exchangetype");

		Texchangecurrency texchangecurrency = FinancialHelper.getInstance().getExchangeTcurrency(pCurrency,
				exchangeType, pCompany);

		return texchangecurrency.getCotizacionaplicar();
	}

	/**
	 * Obtain control value.
	 *
	 * @param pDetail
	 *            the detail
	 * @param pColumn
	 *            the column
	 * @param isThrowError
	 *            the is throw error
	 * @return the object
	 */
	public Object obtainControlValue(Detail pDetail, String pColumn, boolean isThrowError) {

		Field field = pDetail.findFieldByName(pColumn);

		Object value = null;

		if (field != null) {

			value = field.getRealValue();

		} else if (!pDetail.getType().equals(RequestTypes.QUERY.getType()) && isThrowError) {
			throw new TorravioException("FIN0001",
					"REFERENCIA A \"{0}\" DE LA PLANTILLA {1}-{2} NO SE ENCUENTRA EN LOS PARÁMETROS DE ENTRADA",
					new Object[] { pColumn, pDetail.getSubsystem(), pDetail.getTransaction() });
		}

		return value;
	}

	/**
	 * Obtain control number.
	 *
	 * @param pDetail
	 *            the detail
	 * @param pColumn
	 *            the column
	 * @return the big decimal
	 */
	private BigDecimal obtainControlNumber(Detail pDetail, String pColumn) {

		String value = pDetail.findFieldByNameCreate(pColumn).getStringValue();

		BigDecimal amount = null;

		if (value != null) {

			// Commas are treated as thousands separators and stripped. "1,234.50" becomes 1234.50.
			// A value using a comma as the decimal mark would be misread.
			value = value.replaceAll(COMMA, "");

			amount = new BigDecimal(value);
		}
		return amount;
	}

	/**
	 * Obtain table number.
	 *
	 * @param pDetail
	 *            the detail
	 * @param pColumn
	 *            the column
	 * @return the big decimal
	 * @throws Exception
	 *             the exception
	 */
	public BigDecimal obtainTableNumber(Detail pDetail, String pColumn) throws Exception {

		String value = (String) BeanManager.convertObject(obtainTableValue(pDetail, pColumn), String.class);

		BigDecimal amount = null;

		if (value != null) {

			value = value.replaceAll(COMMA, "");

			amount = new BigDecimal(value);
		}
		return amount;
	}

	/**
	 * Obtain table value. TABLA.ALIAS,TABLA._RECORDX.ALIAS
	 *
	 * @param pDetail            the detail
	 * @param pColumn            the column
	 * @param isChangeReadTable the is change read table
	 * @return the object
	 * @throws Exception            the exception
	 */
	public Object obtainTableValue(Detail pDetail, String pColumn, boolean isChangeReadTable) throws Exception {

		Object value = null;

		// Accepted forms are alias.field, read from a criterion, and alias.recordNumber.field,
		// read from a record. Any other number of dot parts is rejected. The middle part must
		// already be numeric, because new Integer throws on "rn".
		String[] options = pColumn.split(DOT_REGEX);

		if (options.length < 2 || options.length > 3) {
			throw new TorravioException("FIN-009",
					"FORMATO TABLA ERRADO RECORD[tabla.rX.campo o tabla._recordX.campo] CRITERION[tabla.campo] actual: [{0}] ",
					new Object[] { pColumn });
		}

		Table tTable = pDetail.findTableByAlias(options[0]);

		if (tTable != null) {

			// Reading a value can mark the table read-only, presumably so that it is not processed
			// again as a maintenance table.
			if (isChangeReadTable) {
				tTable.setReadonly(true);
			}

			if (options.length == 3) {

				Integer record = new Integer(options[1]);

				Record rTemplate = tTable.findRecordByNumber(record);

				if (rTemplate != null) {

					Field field = rTemplate.findFieldByName(options[2]);

					if (field != null) {
						value = field.getRealValue();
					} else if (!pDetail.getType().equals(RequestTypes.QUERY.getType())) {

						throw new TorravioException("FIN095",
								"REFERENCIA A \"{0}\" DE LA PLANTILLA {1}-{2} NO SE ENCUENTRA EN LOS PARAMETROS DE ENTRADA",
								new Object[] { options[2], pDetail.getSubsystem(), pDetail.getTransaction() });
					}
				}

			} else if (options.length == 2) {

				Criterion cr = tTable.findCriterionByAlias(options[0], options[1]);

				if (cr != null) {

					value = cr.getValue();

				} else if (!pDetail.getType().equals(RequestTypes.QUERY.getType())) {

					throw new TorravioException("FIN095",
							"REFERENCIA A \"{0}\" DE LA PLANTILLA {1}-{2} NO SE ENCUENTRA EN LOS PARÁMETROS DE ENTRADA",
							new Object[] { options[1], pDetail.getSubsystem(), pDetail.getTransaction() });
				}
			}

		}

		return value;
	}

	/**
	 * Obtain table value.
	 *
	 * @param pDetail
	 *            the detail
	 * @param pColumn
	 *            the column
	 * @return the object
	 * @throws Exception
	 *             the exception
	 */
	public Object obtainTableValue(Detail pDetail, String pColumn) throws Exception {

		return obtainTableValue(pDetail, pColumn, false);
	}

	/**
	 * Complete by percent parent.
	 *
	 * @param pItemRequest
	 *            the item request
	 * @param pItem
	 *            the t item
	 * @param pItemsByGroup
	 *            the items by group
	 * @throws Exception
	 *             the exception
	 */
	public void completeByPercentParent(ItemRequest pItemRequest, TItem pItem, List<Item> pItemsByGroup)
			throws Exception {

		if (!StringUtils.isEmpty(pItem.getPercent())) {

			BigDecimal amountParent = pItemRequest.getAmount();

			// The share is rounded to 2 decimals once the percent is applied. Example: 12.5% of
			// 200.00 = 25.00.
			BigDecimal percent = new BigDecimal(pItem.getPercent()).multiply(amountParent)
					.divide(Constant.BD_ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);

			// When the template asks for the parent to be included, the parent, and its pair if
			// one exists, receives the remainder. Example: 200.00 - 25.00 = 175.00, so the split
			// still adds up to the original amount.
			if (pItem.getParentitem() != null && pItem.getIncludeparent().compareTo("1") == 0) {

				amountParent = amountParent.subtract(percent);

				adjustParent(pItem.getParentitem(), pItemsByGroup, amountParent);
			}

			pItemRequest.setAmount(percent);
		}
	}

	/**
	 * Adjust parent.
	 *
	 * @param pItemParent
	 *            the item parent
	 * @param pItemsByGroup
	 *            the items by group
	 * @param pAmount
	 *            the amount
	 * @throws Exception
	 *             the exception
	 */
	private void adjustParent(Integer pItemParent, List<Item> pItemsByGroup, BigDecimal pAmount) throws Exception {

		for (Item item : pItemsByGroup) {

			// Only the first item matching the code is adjusted.
			if (item.getCode().compareTo(pItemParent) == 0) {

				item.completeammountParentitem(item, pAmount);

				adjustPair(item.getTItem(), pItemsByGroup, pAmount);

				return;
			}
		}
	}

	/**
	 * Adjust pair.
	 *
	 * @param pItemTemplate
	 *            the item template
	 * @param pItemsByGroup
	 *            the items by group
	 * @param pAmount
	 *            the amount
	 * @throws Exception
	 *             the exception
	 */
	private void adjustPair(TItem pItemTemplate, List<Item> pItemsByGroup, BigDecimal pAmount) throws Exception {

		if (pItemTemplate.getPairitem() != null) {

			for (Item item : pItemsByGroup) {

				if (item.getCode().compareTo(pItemTemplate.getPairitem()) == 0) {

					item.completeammountParentitem(item, pAmount);

					return;
				}
			}
		}
	}

	/**
	 * @param pInputParameters
	 * @param pFinancialRequest
	 * @param pItem
	 * @param pIsFunction
	 * @param pGroupFinancial
	 * @param isQueryGroup
	 * @throws Exception
	 */
	public void fillDataTemplate(Map<String, Object> pInputParameters, FinancialRequest pFinancialRequest, TItem pItem,
			boolean pIsFunction, int pGroupFinancial, boolean isQueryGroup) throws Exception {

		BigDecimal value = (pIsFunction) ? null
				: (BigDecimal) BeanManager.convertObject(pInputParameters.get(pItem.getAmount()), BigDecimal.class);

		addItemToRequestByParameters(pInputParameters, pFinancialRequest, value, pItem, 0, pIsFunction, pGroupFinancial,
				isQueryGroup);
	}

	/**
	 * @param pGroup
	 * @param pInputParameters
	 * @param pFinancialTemplate
	 * @param isQueryGroup
	 * @throws Exception
	 */
	public void addItemTemplate(int pGroup, Map<String, Object> pInputParameters, FinancialRequest pFinancialTemplate,
			boolean isQueryGroup) throws Exception {

		TDetail td = FinancialHelper.getInstance().obtainTemplete(pFinancialTemplate.getSubsystem(),
				pFinancialTemplate.getTransaction(), pFinancialTemplate.getVersion(), pFinancialTemplate.getLanguage(),
				pFinancialTemplate.getCompany());

		if (td != null) {

			String className = TemplateModeTypes.getTemplateModeTypes(td.getMode()).getClassTemplate();
			TemplateProcess templateProcess = (TemplateProcess) Class.forName(className).newInstance();
			templateProcess.obtainItems(pGroup, pInputParameters, td, pFinancialTemplate, isQueryGroup);
		} else {

			throw new TorravioException("FIN000",
					"NO EXISTE PLANTILLA FINANCIERA ASOCIADA A LA TRANSACCION {0}-{1}",
					new Object[] { pFinancialTemplate.getSubsystem(), pFinancialTemplate.getTransaction() });
		}
	}

	/**
	 * @param pFinancialRequest
	 * @param pAmount
	 * @param pItemTemplate
	 * @param pGroupFinancial
	 * @param isQueryGroup
	 * @throws Exception
	 */
	public void fillDataTemplate(FinancialRequest pFinancialRequest, String pAmount, TItem pItemTemplate,
			int pGroupFinancial, boolean isQueryGroup) throws Exception {

		boolean isFunction = isFunction(pItemTemplate.getAmount());

		if (isFunction) {

			addItemToRequest(pFinancialRequest, null, pItemTemplate, 0, pGroupFinancial, isFunction, isQueryGroup);

		} else if (pAmount.indexOf(DOT) > 0) {

			String[] columns = pAmount.split(DOT_REGEX);

			Table tAlias = pFinancialRequest.getDetail().findTableByAlias(columns[0]);

			if (tAlias != null) {

				// indexOf > 0 means the reference contains "rn" or "_recordn" after the alias, so
				// it repeats over every record. Otherwise a single value is read, and for
				// alias.rX.field the record number X becomes the template index.
				if (pAmount.indexOf(RECORD_RN) <= 0 && pAmount.indexOf(RECORD_RECORDN) <= 0) {

					// pTable, solo se toma el válor de la cuenta
					int index = columns.length == 3 ? (new Integer(columns[1].replaceAll(RECORDN_REGEX, "")))
							.intValue() : 0;

					BigDecimal value = obtainTableNumber(pFinancialRequest.getDetail(), pAmount);

					addItemToRequest(pFinancialRequest, value, pItemTemplate, index, pGroupFinancial, isFunction,
							isQueryGroup);

				} else {

					// columns[2] assumes the three-part alias.rn.field form. A two-part reference
					// that contains "rn" would fail here.
					for (Record record : tAlias.getRecords()) {
						BigDecimal value = (BigDecimal) BeanManager.convertObject(
								record.findFieldByNameCreate(columns[2]).getRealValue(), BigDecimal.class);

						addItemToRequest(pFinancialRequest, value, pItemTemplate, record.getNumber(), pGroupFinancial,
								isFunction, isQueryGroup);
					}
				}
			}
		} else {
			BigDecimal value = obtainControlNumber(pFinancialRequest.getDetail(), pAmount);

			addItemToRequest(pFinancialRequest, value, pItemTemplate, 0, pGroupFinancial, isFunction, isQueryGroup);
		}
	}

	private Object obtainParameterValue(Map<String, Object> pInputParameters, String pColumn,
			FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pItemTemplate) throws Exception {

		Object value = null;

		if (StringUtils.isNotEmpty(pColumn)) {

			value = pInputParameters.get(pColumn);
			boolean isFunction = isFunction(pColumn);

			if (isFunction) {
				value = executeFncParameter(pFinancialRequest, pItemRequest, pItemTemplate, pColumn, pInputParameters);
			}
		}

		return value;
	}

	public void addItemToRequest(FinancialRequest pFinancialRequest, BigDecimal pValue, TItem pItemTemplate, int pIndex,
			int pGroupFinancial, boolean isFunction, boolean isQueryGroup) throws Exception {

		addItemToRequestByParameters(null, pFinancialRequest, pValue, pItemTemplate, pIndex, isFunction, pGroupFinancial,
				isQueryGroup);
	}

	/**
	 * Adds the item to request. Solo aplica para campo amount, por ahora no más.
	 *
	 * @param pFinancialRequest
	 *            the financial request
	 * @param pValue
	 *            the value
	 * @param pItemTemplate
	 *            the item template
	 * @param pIndex
	 *            the index
	 * @throws Exception
	 *             the exception
	 */
	public void addItemToRequestByParameters(Map<String, Object> pInputParameters, FinancialRequest pFinancialRequest,
			BigDecimal pValue, TItem pItemTemplate, int pIndex, boolean pIsFunction, int pGroupFinancial,
			boolean isQueryGroup) throws Exception {

		ItemRequest itemRequest = createItemRequest(pItemTemplate);

		itemRequest.setIndextemplate(pIndex);

		// The amount expression is evaluated first. When it yields null in a query group, the
		// alternate queryamount expression is tried. An item whose amount is still null is not
		// added at all.
		pValue = evaluateAmount(pInputParameters, pFinancialRequest, itemRequest, pItemTemplate.getAmount(), pValue,
				pItemTemplate, pIsFunction);

		if (pValue == null && isQueryGroup && pItemTemplate.getQueryamount() != null) {

			pIsFunction = isFunction(pItemTemplate.getQueryamount());

			pValue = evaluateAmount(pInputParameters, pFinancialRequest, itemRequest, pItemTemplate.getQueryamount(),
					pValue, pItemTemplate, pIsFunction);
		}

		if (pValue != null) {
			itemRequest.setAmount(pValue);
			itemRequest.setTItem(pItemTemplate);
			itemRequest.setGroupTmpl(pGroupFinancial);
			itemRequest.setRepeating(true);

			// commonParameters runs after setAmount because the percent and exchange steps read
			// and replace the amount.
			commonParameters(itemRequest, pItemTemplate, pFinancialRequest, pInputParameters);

			pFinancialRequest.addItem(itemRequest);
		}
	}

	/**
	 * Evaluate amount, obtiene el monto que se envía de la tabla
	 *
	 * @param pInputParameters  the input parameters
	 * @param pFinancialRequest the financial request
	 * @param itemRequest       the item request
	 * @param pAmount           the amount expression
	 * @param pValue            the value
	 * @param pItemTemplate     the item template
	 * @param pIsFunction the is function
	 * @return the big decimal
	 */
	private BigDecimal evaluateAmount(Map<String, Object> pInputParameters, FinancialRequest pFinancialRequest,
			ItemRequest itemRequest, String pAmount, BigDecimal pValue, TItem pItemTemplate, boolean pIsFunction)
			throws Exception {

		if (pIsFunction) {

			String stringValues;

			boolean isParameters = pInputParameters != null && !pInputParameters.isEmpty();

			if (isParameters) {

				// With input parameters present, pAmount (the amount or, on the retry, the
				// queryamount expression) is evaluated with them.
				stringValues = (String) BeanManager.convertObject(
						this.executeFncParameter(pFinancialRequest, itemRequest, pItemTemplate, pAmount, pInputParameters),
						String.class);

			} else {
				stringValues = (String) BeanManager.convertObject(
						this.executeFunction(pFinancialRequest, itemRequest, pItemTemplate, pAmount), String.class);
			}

			if (StringUtils.isNotEmpty(stringValues)) {

				pValue = new BigDecimal(stringValues.replaceAll(COMMA, ""));
			}
		}

		return pValue;
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonParameters(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {

		// The order matters. Account data comes before the exchange step, which copies
		// accountcurrency into origincurrency. The percent step must run before the exchange step,
		// which leaves the amount in its final form.
		commonCategory(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		commonAccountParameters(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		commonItemParameters(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		commonMultiTeller(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		commonTerminalParameters(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		commonDateValues(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		commonWarrantyParameters(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		evalCommonPercent(pItemRequest, pItem, pFinancialRequest);

		commonDefaultValues(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		evalExchangeProcess(pItemRequest, pItem, pFinancialRequest, pInputParameters);

		amountParameters(pItemRequest, pItem, pFinancialRequest, pInputParameters);
	}

	private void amountParameters(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {

		pItemRequest.setOfficialamount(
				(BigDecimal) BeanManager.convertObject(
						obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getOfficialamount(),
								pInputParameters),
						BigDecimal.class));

		pItemRequest
				.setTransferDailyProvision((BigDecimal) BeanManager
						.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem,
								pItem.getProvisionamount(), pInputParameters), BigDecimal.class));
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void evalExchangeProcess(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {

		// The origin currency always equals the account currency. When there is neither an account
		// nor an account currency, it falls back to the local currency, and the final currency
		// defaults to local as well.
		pItemRequest.setOrigincurrency(pItemRequest.getAccountcurrency());

		pItemRequest
				.setFinalcurrency((String) BeanManager
						.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getFinalcurrency(),
								pInputParameters), String.class));

		pItemRequest.setExchangerate(
				(BigDecimal) BeanManager.convertObject(
						obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getRate(), pInputParameters),
						BigDecimal.class));

		if (StringUtils.isEmpty(pItemRequest.getAccount()) && StringUtils.isEmpty(pItemRequest.getAccountcurrency())) {

			pItemRequest.setAccountcurrency(officialcurrency);
			pItemRequest.setOrigincurrency(officialcurrency);
		}

		if (StringUtils.isEmpty(pItemRequest.getFinalcurrency())) {

			pItemRequest.setFinalcurrency(officialcurrency);
		}
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonDateValues(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {
		pItemRequest
				.setExpirationdate((Date) BeanManager.convertObject(
						obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getExpirationdate(),
								pInputParameters), Date.class));
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonDefaultValues(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {

		if (StringUtils.isNotEmpty(pItem.getSubaccount())) {

			pItemRequest
					.setSubaccount((Integer) BeanManager.convertObject(
							obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getSubaccount(),
									pInputParameters), Integer.class));

		}

		// The item description is only taken from the template when the request has no description
		// of its own.
		if (StringUtils.isEmpty(pFinancialRequest.getDescription())) {
			pItemRequest
					.setDescription((String) BeanManager.convertObject(
							obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getDescription(),
									pInputParameters), String.class));
		}
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @throws Exception
	 */
	private void evalCommonPercent(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest)
			throws Exception {

		// A function result is normalised to a plain decimal string with a dot. An empty result
		// makes completePercent leave the amount unchanged.
		String percent = pItem.getPercent();
		pItem.setPercent(obtainStringPercent(pFinancialRequest, pItemRequest, pItem, percent));

		this.completePercent(pItemRequest, pItem);

		// The template item is shared (cached template, LISTA records), so its cell is given back.
		pItem.setPercent(percent);
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonWarrantyParameters(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {


		pItemRequest.setWarrantytype((String) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getWarrantytype(),
								pInputParameters), String.class));

		pItemRequest.setPropertytype((Integer) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getPropertytype(),
						pInputParameters), Integer.class));
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonAccountParameters(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {

		pItemRequest
				.setAccount((String) BeanManager
						.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getAccount(),
								pInputParameters), String.class));

		pItemRequest
				.setAccountcurrency((String) BeanManager.convertObject(
						obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getOrigincurrency(),
								pInputParameters), String.class));

		pItemRequest.setAccountbranch((Integer) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getAccountbranch(),
						pInputParameters), Integer.class));

		pItemRequest.setAccountoffice((Integer) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getAccountoffice(),
						pInputParameters), Integer.class));
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonTerminalParameters(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {
		pItemRequest.setArea((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getArea(), pInputParameters),
				String.class));

		pItemRequest.setCostcenter((String) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getCostcenter(),
						pInputParameters), String.class));

		pItemRequest.setAccountcompany(pFinancialRequest.getCompany());
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonMultiTeller(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {
		String multiTeller = (String) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getMultiteller(),
						pInputParameters), String.class);

		// Only the exact string "1" turns the flag on. Null or any other value turns it off.
		pItemRequest.setMultiteller("1".equals(multiTeller));

		pItemRequest.setTypeaffectcashier((String) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getTypeaffectcashier(),
						pInputParameters), String.class));
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonCategory(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {
		pItemRequest.setCategory((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getCategory(), pInputParameters),
				String.class));

		pItemRequest
				.setAccountingcode((String) BeanManager
						.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getAccountingcode(),
								pInputParameters), String.class));
	}

	/**
	 * @param pItemRequest
	 * @param pItem
	 * @param pFinancialRequest
	 * @param pInputParameters
	 * @throws Exception
	 */
	private void commonItemParameters(ItemRequest pItemRequest, TItem pItem, FinancialRequest pFinancialRequest,
			Map<String, Object> pInputParameters) throws Exception {
		pItemRequest.setDebitcredit((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getDebitcredit(), pInputParameters),
				String.class));

		pItemRequest.setBalancegroup((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getBalancegroup(), pInputParameters),
				String.class));

		pItemRequest
				.setAccountstatus((String) BeanManager
						.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getAccountstatus(),
								pInputParameters), String.class));

		pItemRequest.setConcept((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getConcept(), pInputParameters),
				String.class));

		pItemRequest
				.setAccountinnumber((String) BeanManager
						.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem,
								pItem.getAccountinnumber(), pInputParameters), String.class));

		pItemRequest.setDocument((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getDocument(), pInputParameters),
				String.class));

		pItemRequest.setEnddocument((String) BeanManager.convertObject(
				obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getEnddocument(), pInputParameters),
				String.class));

		pItemRequest.setCurrencycode((Integer) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getCurrencycode(),
						pInputParameters), Integer.class));

		pItemRequest.setDestinyoffice((Integer) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getDestinyoffice(),
						pInputParameters), Integer.class));

		pItemRequest.setDestinybranch((Integer) BeanManager
				.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getDestinybranch(),
						pInputParameters), Integer.class));
		
		final String provisiontozero = (String) BeanManager.convertObject(obtainCellValue(pFinancialRequest, pItemRequest, pItem, pItem.getProvisiontozero(), pInputParameters), String.class);
		
		pItemRequest.setUpdateDailyProvisionToZero("1".equals(provisiontozero));


	}

	/**
	 * Checks if is function.
	 *
	 * @param pCellValue
	 *            the cell value
	 * @return true, if is function
	 */
	public boolean isFunction(String pCellValue) {
		// Any cell that starts with "FNC" is treated as a function call of the form Name(args).
		return !StringUtils.isEmpty(pCellValue) && pCellValue.startsWith("FNC");
	}

	/**
	 * Execute function.
	 *
	 * @param pCellValue
	 *            the cell value
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	private Object executeFunction(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pItemTemplate,
			String pCellValue) throws Exception {

		// This requires a "(" and a closing character. The class name is the text before "(", and
		// the arguments are what is left after stripping "Name(" and the last character. Example:
		// "FNCx(a,b)" gives class FNCx with args "a,b". A cell without "(" throws from substring.
		int indexFunction = pCellValue.indexOf(LPTHS);

		String classFunction = pCellValue.substring(0, indexFunction);

		pCellValue = pCellValue.replace(classFunction.concat(LPTHS), "");

		pCellValue = pCellValue.substring(0, pCellValue.length() - 1);

		// class function
		TemplateFunctions templateFunction = (TemplateFunctions) Class
				.forName("com.torravio.fin.template.functions." + classFunction).newInstance();

		return templateFunction.executeFunction(pFinancialRequest, pItemRequest, pItemTemplate, pCellValue);
	}

	/**
	 * Execute FNC parameter.
	 *
	 * @param pFinancialRequest the financial request
	 * @param pItemRequest      the item request
	 * @param pItemTemplate     the item template
	 * @param pCellValue        the cell value
	 * @param pInputParameters  the input parameters
	 * @return the object
	 * @throws Exception the exception
	 */
	private Object executeFncParameter(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pItemTemplate,
			String pCellValue, Map<String, Object> pInputParameters) throws Exception {

		int indexFunction = pCellValue.indexOf(LPTHS);

		String classFunction = pCellValue.substring(0, indexFunction);

		pCellValue = pCellValue.replace(classFunction.concat(LPTHS), "");

		pCellValue = pCellValue.substring(0, pCellValue.length() - 1);

		// class function
		TemplateFunctions templateFunction = (TemplateFunctions) Class
				.forName("com.torravio.fin.template.functions." + classFunction).newInstance();

		return templateFunction.executeFncParameters(pFinancialRequest, pItemRequest, pItemTemplate, pCellValue,
				pInputParameters);
	}

	/**
	 * Obtain cell value.
	 *
	 * @param pFinancialRequest the financial request
	 * @param pItemRequest      the item request
	 * @param pItemTemplate     the item template
	 * @param pCellValue        the cell value
	 * @param pInputParameters  the input parameters
	 * @return the object
	 * @throws Exception the exception
	 */
	private Object obtainCellValue(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pItemTemplate,
			String pCellValue, Map<String, Object> pInputParameters) throws Exception {

		Object value = null;

		boolean isFunction = isFunction(pCellValue);

		if (isFunction) {

			boolean isParameters = pInputParameters != null && !pInputParameters.isEmpty();

			if (isParameters) {

				value = executeFncParameter(pFinancialRequest, pItemRequest, pItemTemplate, pCellValue,
						pInputParameters);
			} else {

				value = executeFunction(pFinancialRequest, pItemRequest, pItemTemplate, pCellValue);
			}

		} else if (!StringUtils.isEmpty(pCellValue)) {

			value = pCellValue;
		}

		return value;
	}

	private String obtainStringPercent(FinancialRequest pFinancialRequest, ItemRequest pItemRequest,
			TItem pItemTemplate, String pCellValue) throws Exception {

		Object value = obtainCellValue(pFinancialRequest, pItemRequest, pItemTemplate, pCellValue);

		String result = "";
		if (value != null) {
			if(value instanceof BigDecimal){
			// The value is formatted with six decimals. Because DecimalFormat uses the default
			// locale, a comma decimal mark can appear, and it is turned back into a dot.
			result = new DecimalFormat("####.000000").format(value);
			}
			else{
				result = (String) value;
			}
			result = result.replaceAll(COMMA, DOT);
		}

		return result;
	}

	/**
	 * Obtain cell value.
	 *
	 * @param pFinancialRequest the financial request
	 * @param pItemRequest      the item request
	 * @param pItemTemplate     the item template
	 * @param pCellValue        the cell value
	 * @return the object
	 * @throws Exception the exception
	 */
	private Object obtainCellValue(FinancialRequest pFinancialRequest, ItemRequest pItemRequest, TItem pItemTemplate,
			String pCellValue) throws Exception {

		// Unlike the overload with parameters, this one returns an empty string rather than null
		// for empty non-function cells.
		Object value = pCellValue;

		boolean isFunction = isFunction(pCellValue);

		if (isFunction) {

			value = executeFunction(pFinancialRequest, pItemRequest, pItemTemplate, pCellValue);
		}

		return value;
	}

	/**
	 * Creates the item request.
	 *
	 * @return the item request
	 */
	private ItemRequest createItemRequest(TItem pItemTemplate) throws Exception {

		ItemRequest itemRequest = new ItemRequest();
		itemRequest.setCode(pItemTemplate.getCode());

		return itemRequest;
	}

	/**
	 * Complete accounting code.
	 *
	 * @param pItem the item
	 * @throws Exception the exception
	 */
	public void completeAccountingCode(Item pItem) throws Exception {

		// "-1" disables the rule. Otherwise rule 755 derives the accounting code from the
		// movement's category and balance group, with all non-null movement and account fields
		// available to it as TABLE.FIELD values.
		if (pItem.getTItem().getRuleaccountingcode().compareTo("-1") != 0) {

			Movement movement = pItem.getMovement();
			Taccount taccount = pItem.getMovement().getTaccount();

			Map<String, Object> values = new HashMap<>();
			Map<String, Object> filters = new HashMap<>();

			filters.put("TMOVIMIENTOS.CATEGORIA", movement.getCategoria());
			filters.put("TMOVIMIENTOS.CGRUPOBALANCE", movement.getCgrupobalance());

			addValuesMovement(movement, values, "TMOVIMIENTOS");

			addValuesTaccount(taccount, values, "TCUENTA");

			movement.setCodigocontable((String) RuleHelper.getInstance().executeFilterRule(755, filters, values)
					.get("CODIGOCONTABLE"));
		}
	}

	/**
	 * Adds the values movement.
	 *
	 * @param pMovement  the movement
	 * @param pValues    the values
	 * @param pTablename the tablename
	 */
	private void addValuesMovement(Movement pMovement, Map<String, Object> pValues, String pTablename) {
		// getFields returns only public fields. Values are read through bean accessors using the
		// lower-cased field name, and any field that cannot be read is logged and skipped.
		for (java.lang.reflect.Field field : pMovement.getClass().getFields()) {
			try {
				Object value = BeanManager.getBeanAttributeValue(pMovement, field.getName().toLowerCase());
				if (value != null)
					pValues.put(pTablename + DOT + field.getName().toUpperCase(), value);
			} catch (Exception e) {
				log.warn("field" + field.getName() + "no fue asignado al arreglo");
			}
		}
	}

	/**
	 * Adds the values taccount.
	 *
	 * @param pTaccount  the taccount
	 * @param pValues    the values
	 * @param pTablename the tablename
	 */
	private void addValuesTaccount(Taccount pTaccount, Map<String, Object> pValues, String pTablename) {
		for (java.lang.reflect.Field field : pTaccount.getClass().getFields()) {
			try {
				Object value = BeanManager.getBeanAttributeValue(pTaccount, field.getName().toLowerCase());
				if (value != null)
					pValues.put(pTablename + DOT + field.getName().toUpperCase(), value);
			} catch (Exception e) {
				log.warn("field" + field.getName() + "no fue asignado al arreglo");
			}
		}
	}

	/**
	 * Validate required financial. Valida si en una plantilla se recibe por
	 * referencia el valor nulo, siempre manda una excepción salvo si la plantilla
	 * ya fue ejecutada con éxito.
	 * 
	 * @param pFinancialRequest the financial request
	 * @param pTDetail          the t detail
	 * @param pExtraInformation the extra information
	 * @throws Exception the exception
	 */
	public void validateRequiredFinancial(FinancialRequest pFinancialRequest, TDetail pTDetail, String pExtraInformation)
			throws Exception {

		// This is skipped once the template has already run successfully, and it only applies when
		// forcing is set to "1".
		if (!TransactionHelper.getTransactionMovement().isSuccessTemplate()
				&& "1".equals(pTDetail.getForcingFinancial())) {

			String information = "";

			// The mode matches only when it is exactly the groups code or the concept code,
			// because replacing either code with "1" then leaves exactly "1".
			String validGroup = pTDetail.getMode()
					.replaceAll(TemplateModeTypes.GROUPS.getCode() + "|" + TemplateModeTypes.CONCEPT.getCode(), "1");

			if ("1".equals(validGroup)) {
				information = MessageFormat.format(", REFERENCIA {0}: {1}, VALOR EN LA REFERENCIA {0}: {2}",
						pTDetail.getMode().equals(TemplateModeTypes.CONCEPT.getCode()) ? "CONCEPTO" : "GRUPO",
						pTDetail.getReferencedetail(), pFinancialRequest.getReferencevalue());
			}
			if (StringUtils.isNotEmpty(pExtraInformation))
				information += pExtraInformation;

			throw new TorravioException("FIN092",
					"BASADO EN LA PLANTILLA {0}-{1} NO SE PUDO OBTENER NINGÚN ITEM VÁLIDO QUE PERMITA EJECUTAR UN FINANCIERO{2}",
					new Object[] { pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction(), information });
		}
	}

	/**
	 * Process group by table.
	 *
	 * @param pTemplateDetail   the template detail
	 * @param pFinancialRequest the financial request
	 * @param isQueryGroup      the is query group
	 * @throws Exception the exception
	 */
	public void processGroupByTable(TDetail pTemplateDetail, FinancialRequest pFinancialRequest, boolean isQueryGroup)
			throws Exception {

		String reference = pTemplateDetail.getReferencedetail();

		if (StringUtils.isEmpty(reference)) {
			throw new TorravioException("FIN001",
					"LA PLANTILLA {0}-{1} EN MODO GRUPO NECESITA UNA REFERENCIA, PARAMETRIZAR LA REFERENCIA EN LA TRX. 12-2006",
					new Object[] { pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction() });
		}

		reference = reference.trim();

		String group = null;

		// validar si la referencia es repetible.
		if (reference.indexOf(DOT) > 0) {

			String[] columns = reference.split(DOT_REGEX);

			// HACK ALIAS TABLA, ej. "ALIAS.NOMBRECAMPO"
			// nombre de campo se va heredado del movimiento
			Table tableReference = pFinancialRequest.getDetail().findTableByAlias(columns[0]);

			if (tableReference != null) {

				int groupFinancial = 0;

				// This is the same repeat test as in fillDataTemplate. For a repeating reference,
				// each record is processed with its own group value, and the financial group
				// counter starts at 0 and goes up by one per record.
				if (reference.indexOf(RECORD_RN) <= 0 && reference.indexOf(RECORD_RECORDN) <= 0) {

					// El caso de un block por record no repetible
					group = (String) BeanManager.convertObject(getInstance()
							.obtainTableValue(pFinancialRequest.getDetail(), reference), String.class);

					processByCode(pTemplateDetail.getMode(), group, pTemplateDetail, pFinancialRequest, groupFinancial,
							isQueryGroup);
				} else {

					for (Record record : tableReference.getRecords()) {

						// TODO validar posiciones del array
						group = (String) BeanManager
								.convertObject(record.findFieldByNameCreate(columns[2]).getValue(), String.class);

						processByCodeIndex(pTemplateDetail.getMode(), group, record.getNumber(), pTemplateDetail,
								pFinancialRequest, groupFinancial, isQueryGroup);

						groupFinancial++;
					}
				}

			}

		} else {

			group = (String) BeanManager.convertObject(pFinancialRequest.getDetail().findFieldByNameCreate(reference).getValue(),
					String.class);

			processByCode(pTemplateDetail.getMode(), group, pTemplateDetail, pFinancialRequest, 0, isQueryGroup);
		}

		// With repeating records, only the last record's group is kept as the reference value.
		pFinancialRequest.setReferencevalue(group);
	}

	/**
	 * Process by code. El caso para movimientos por Categoria, Campo tipo
	 * Criterio.Parámetro: TABLA.ALIAS
	 *
	 * @param pGroupType the group type
	 * @param pCode the code
	 * @param pIndex the index
	 * @param pTemplateDetail the template detail
	 * @param pFinancialRequest the financial request
	 * @param pGroupFinancial the group financial
	 * @param isQueryGroup
	 * @throws Exception the exception
	 */
	private void processByCodeIndex(String pGroupType, String pCode, Integer pIndex, TDetail pTemplateDetail,
			FinancialRequest pFinancialRequest, int pGroupFinancial, boolean isQueryGroup) throws Exception {

		if (pCode != null) {

			// The template is re-parsed from its XML for every call, so that the in-place filter
			// never shrinks the shared template's item list.
			TDetail tdetailClone = new TDetail(new XMLParser(pTemplateDetail.getXmlData()));

			List<TItem> templateList = tdetailClone.getTItems();

			// Obtiene sólo las plantillas que corresponde al grupo o al concepto.
			filter(pGroupType, pCode, templateList);

			for (TItem item : templateList) {

				// In a query-group pass only the items with a group query are filled.
				if (isQueryGroup && StringUtils.isEmpty(item.getGroupquery())) {
					continue;
				}

				if (!item.getAmount().isEmpty()) {

					boolean isFunction = getInstance().isFunction(item.getAmount());

					// Each "rn" or "_recordn" in the amount expression is replaced by the current
					// record number before the table value is read.
					BigDecimal value = (isFunction) ? null : (BigDecimal) BeanManager.convertObject(getInstance()
							.obtainTableValue(pFinancialRequest.getDetail(), item.getAmount().replaceAll(RECORDN_REGEX,
									String.valueOf(pIndex))), BigDecimal.class);

					getInstance().addItemToRequest(pFinancialRequest, value, item, pIndex, pGroupFinancial, isFunction,
							isQueryGroup);
				}
			}
		}
	}

	/**
	 * Process by code. En los casos Conceptos y Grupos. Referencia como un primitivo
	 *
	 * @param pGroupType the group type
	 * @param pGroup the group
	 * @param pTemplateDetail the template detail
	 * @param pFinancialRequest the financial request
	 * @param pGroupFinancial the group financial
	 * @param isQueryGroup
	 * @throws Exception
	 */
	private void processByCode(String pGroupType, String pGroup, TDetail pTemplateDetail,
			FinancialRequest pFinancialRequest, int pGroupFinancial, boolean isQueryGroup) throws Exception {

		if (StringUtils.isNotEmpty(pGroup)) {

			TDetail tDetailClone = new TDetail(new XMLParser(pTemplateDetail.getXmlData()));

			List<TItem> litem = tDetailClone.getTItems();

			filter(pGroupType, pGroup, litem);

			// A group or concept that matches no items, automatic items included, is treated as a
			// configuration error.
			if (litem.isEmpty()) {
				throw new TorravioException("FIN094",
						"EL GRUPO {0} NO SE ENCUENTRA DEFINIDO EN LA PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
						new Object[] { pGroup, pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction() });
			}

			for (TItem item : litem) {

				if (isQueryGroup && StringUtils.isEmpty(item.getGroupquery())) {
					continue;
				}

				if (StringUtils.isNotEmpty(item.getAmount()) && StringUtils.isNotEmpty(item.getItemtype())
						&& StringUtils.isNotEmpty(item.getItemtype().trim())) {

					getInstance().fillItemRequestByType(pFinancialRequest, item, pGroupFinancial, isQueryGroup);

				} else if (StringUtils.isNotEmpty(item.getAmount())) {

					getInstance().fillDataTemplate(pFinancialRequest, item.getAmount(), item, pGroupFinancial,
							isQueryGroup);
				}

			}
		}
	}

	/**
	 * Fill item request by type. The item type has the form LISTA(reference);
	 * only LISTA is accepted.
	 *
	 * @param pFinancialRequest the financial request
	 * @param pItemTemplate     the item template
	 * @param pGroupFinancial
	 * @param isQueryGroup
	 * @throws Exception the exception
	 */
	public void fillItemRequestByType(FinancialRequest pFinancialRequest, TItem pItemTemplate, int pGroupFinancial,
			boolean isQueryGroup) throws Exception {

		String type = pItemTemplate.getItemtype();
		String reference = pItemTemplate.getItemtype();

		// "LISTA(alias.rn.field)" is split into the type LISTA and the reference inside the
		// parentheses. Only repeating references produce items, and any other form adds nothing
		// without raising an error.
		if (type.indexOf(LPTHS) > 0) {
			type = type.substring(0, type.indexOf(LPTHS)).toUpperCase();
			reference = reference.substring((pItemTemplate.getItemtype().indexOf(LPTHS) + 1),
					reference.length() - 1 );
		}

		if ("LISTA".equals(type)) {

			if (reference.indexOf(DOT) > 0) {

				String[] columns = reference.split(DOT_REGEX);

				Table tableReference = pFinancialRequest.getDetail().findTableByAlias(columns[0]);

				if (tableReference != null) {
					if (reference.indexOf(RECORD_RN) > 0 || reference.indexOf(RECORD_RECORDN) > 0) {

						for (Record rTemplate : tableReference.getRecords()) {

							boolean isFunction = getInstance().isFunction(pItemTemplate.getAmount());

							BigDecimal value = (isFunction) ? null : (BigDecimal) BeanManager
									.convertObject(
											getInstance()
													.obtainTableValue(pFinancialRequest.getDetail(),
															pItemTemplate.getAmount().replaceAll(RECORDN_REGEX,
																	String.valueOf(rTemplate.getNumber()))),
											BigDecimal.class);

							getInstance().addItemToRequest(pFinancialRequest, value, pItemTemplate,
									rTemplate.getNumber(), pGroupFinancial, isFunction, isQueryGroup);
						}
					}
				}

			}
		} else {
			throw new TorravioException("TMP995",
					"EL TIPO {0} NO ES VÁLIDO POR FAVOR REVISAR EL CONTENIDO DE ESTA CAMPO, PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
					new Object[] { type, pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction() });
		}

	}

	/**
	 * Process group by parameters. Los grupos y conceptos como parámetros de un
	 * detalle queryaccount
	 *
	 * @param pIndexGroup       the index group
	 * @param pInputParameters  the input parameters
	 * @param pGroup            the group
	 * @param pTeamplateDetail  the teamplate detail
	 * @param pFinancialRequest the financial request
	 * @param isQueryGroup
	 * @throws Exception
	 */
	public void processGroupByParameters(int pIndexGroup, Map<String, Object> pInputParameters, String pGroup,
			TDetail pTeamplateDetail, FinancialRequest pFinancialRequest, boolean isQueryGroup) throws Exception {

		if (pGroup != null) {

			TDetail tdetailclone = new TDetail(new XMLParser(pTeamplateDetail.getXmlData()));

			List<TItem> litem = tdetailclone.getTItems();

			filter(pTeamplateDetail.getMode(), pGroup, litem);

			if (litem.isEmpty()) {
				throw new TorravioException("FIN094",
						"EL GRUPO: \"{0}\", NO SE ENCUENTRA DEFINIDO EN LA PLANTILLA FINANCIERA DE LA TRANSACCION {1}-{2}",
						new Object[] { pGroup, pFinancialRequest.getSubsystem(), pFinancialRequest.getTransaction() });
			}

			for (TItem item : litem) {

				if (!item.getAmount().isEmpty()) {

					boolean isFunction = getInstance().isFunction(item.getAmount());

					getInstance().fillDataTemplate(pInputParameters, pFinancialRequest, item, isFunction, pIndexGroup,
							isQueryGroup);
				}
			}
		}

		// The reference value is set even when pGroup is null.
		pFinancialRequest.setReferencevalue(pGroup);

	}

	/**
	 * Adds the query amount.
	 * 
	 * @param pFinancialRequest the financial request
	 * @param isQueryGroup the is query group
	 */
	public void addQueryAmount(FinancialRequest pFinancialRequest, boolean isQueryGroup) {

		// Item amounts are summed per groupquery key, and each total is written to a detail field
		// of that name. Items without a template are skipped.
		if (isQueryGroup && !pFinancialRequest.getItems().isEmpty()) {

			Map<String, BigDecimal> values = new HashMap<>();

			for (ItemRequest itemRequest : pFinancialRequest.getItems()) {

				if (itemRequest.getTItem() != null) {
					BigDecimal value = values.get(itemRequest.getTItem().getGroupquery());

					if (value == null) {
						value = BigDecimal.ZERO;
					}

					value = value.add(itemRequest.getAmount());

					values.put(itemRequest.getTItem().getGroupquery(), value);
				}

			}

			for (String key : values.keySet()) {

				BigDecimal value = values.get(key);

				pFinancialRequest.getDetail().findFieldByNameCreate(key).setValue(value);
			}

		}
	}

	/**
	 * Filter.
	 *
	 * @param pGroupType    the group type
	 * @param pCode         the code group
	 * @param pTemplateList the template list
	 * @return the list
	 */
	private List<TItem> filter(final String pGroupType, final String pCode, List<TItem> pTemplateList) {

		CollectionUtils.filter(pTemplateList, new Predicate() {

			@Override
			public boolean evaluate(Object object) {
				// In groups mode the item's group is compared, otherwise its concept. Items marked
				// "X" match every code and are always kept.
				String group = pGroupType.compareTo(TemplateModeTypes.GROUPS.getCode()) == 0 ? ((TItem) object).getGroup()
						: ((TItem) object).getConcept();
				return group.compareTo(AUTOMATICITEM) == 0 || group.compareTo(pCode) == 0;
			}
		});

		return pTemplateList;
	}

	/**
	 * Obtain constant value.
	 *
	 * @param pCellValue the cell value
	 * @return the object
	 * @throws Exception the exception
	 */
	public Object obtainConstantValue(String pCellValue) throws Exception {

		try {

			EnumTemplate enumTemplate = EnumTemplate.getEnumTemplate(pCellValue.toUpperCase().trim());

			Object result;

			// The constant's type letter decides the result: 'B' gives a BigDecimal, 'S' a string,
			// anything else null. Any failure, including an unknown name, is reported as an
			// unregistered constant.
			switch (enumTemplate.getType().charAt(0)) {

			case 'B':
				result = new BigDecimal(enumTemplate.getValue());
				break;

			case 'S':
				result = enumTemplate.getValue();
				break;

			default:
				result = null;
			}

			return result;

		} catch (Exception e) {
			throw new TorravioException("FIN001", "EL VALOR {0} NO ESTÁ REGISTRADA COMO CONSTANTE, ENUMTEMPLATE",
					new Object[] { pCellValue });
		}
	}

	/**
	 * Obtain sub account.
	 *
	 * @param pAccount the account
	 * @return the integer
	 * @throws Exception the exception
	 */
	public Integer obtainSubAccount(String pAccount) throws Exception {

		UtilHB utilhb = new UtilHB(HQL_SUBACCOUNT);
		// Only the current term-account row is read, the one whose expiry equals the default
		// expiry timestamp. A missing value is an error.
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setString("vaccount", pAccount);

		Integer subaccount = (Integer) BeanManager.convertObject(utilhb.getObject(), Integer.class);

		if (subaccount == null) {
			throw new TorravioException("TERM0001",
					"CAMPO NUMEROCUOTASCAPITAL DE LA TABLA TCUENTAPLAZO NO PUEDE ESTAR VACÍO PARA LA CUENTA {0}",
					new Object[] { pAccount });
		}

		return subaccount;

	}

	/**
	 * Complete expiration date.
	 *
	 * @param movement the movement
	 * @throws Exception the exception
	 */
	public void completeExpirationDate(Movement movement) throws Exception {
		// An expiration date already on the movement is kept. Otherwise it is looked up from the
		// current quota row, and it is left null if no row is found.
		if (movement.getFvencimiento() == null) {
			UtilHB utilHB = new UtilHB(HQL_QUOTA_EXPIRATION_DATE);
			utilHB.setString("vccuenta", movement.getCcuenta());
			utilHB.setInteger("vsubcuenta", movement.getSubcuenta());
			utilHB.setInteger("vssubcuenta", movement.getSsubcuenta());
			utilHB.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setInteger("vcpersona_compania", movement.getCpersona_compania());

			Object objectDate = utilHB.getObject();

			if (objectDate != null) {
				movement.setFvencimiento((Date) BeanManager.convertObject(objectDate, Date.class));
			}
		}
	}

}
