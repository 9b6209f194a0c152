/*
 * Turns the items of a financial template into ItemRequest lines on a FinancialRequest and handles
 * the postings that follow from them. Amount, account and currency references are resolved against
 * the request Detail or against a parameter map. In a Detail reference, a name without a dot is a
 * control field, and "alias.N.field" or "alias.field" is a table record or a criterion; "rn" and
 * "_recordn" are first replaced by the record index. When an item's origin and final currencies
 * differ, verifyExchange runs a separate cash buy or sell transaction through the current
 * FinancialTransaction, plus a profit or loss transaction when the official rate gives a different
 * local value. Percent items take a share of their amount and can shrink their parent and its
 * pair, and completeAccountingCode fills a movement's accounting code from a rule.
 * validateForcingFinancial records a TTransactionsByDay row and a routed-transaction row, and the
 * local currency and its Tcurrencyid are loaded once for the class.
 */
package com.torravio.fin.template;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.TItem;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.exchange.ExchangeProfitLossSubsystem;
import com.torravio.fin.exchange.ExchangeSubsystem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.uci.TTransactionsByDay;
import com.torravio.hb.persistence.uci.Troutedtransactions;
import com.torravio.hb.persistence.uci.TroutedtransactionsKey;
import com.torravio.rules.helper.RuleHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.hibernate.NonUniqueObjectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from the lazily built singleton, the local-currency statics and the template
 * lookup map, so every caller shares one instance obtained through getInstance.
 */
public class TMPUtil {

	private static final Logger log = LoggerFactory.getLogger(TMPUtil.class);

	private static TMPUtil cache;

	/**
	 * Both tokens are replaced by the record index wherever they appear. The match is
	 * case-sensitive, so any lowercase "rn" in a reference is replaced too, not only the middle
	 * segment. For example, with index 2, "CTA.rn.VALOR" becomes "CTA.2.VALOR".
	 */
	private static final String RECORDN_REGEX = "rn|_recordn";
	private static final String RECORD_RN = "rn";
	private static final String RECORD_RECORDN = "_recordn";
	private static final String DOT_REGEX = "\\.";
	private static final String DOT = ".";
	private static final String COMMA = ",";

	/**
	 * Read once, when the class initializes, from the "financial" configuration. Every comparison
	 * that decides between a purchase, a sale or a plain item is made against this code.
	 */
	private static final String officialcurrency = PropertiesHandler.getConfig("financial").getString("localCurrency");

	/**
	 * Transaction codes compared with the Detail's transaction in getExceptionValue, and joined to
	 * a subsystem prefix in getValues.
	 */
	private static final String TERM_PRECANCELATION_APPROVE = "3011";
	private static final String TERM_CANCELATION_APPROVE = "6013";
	private static final String TERM_PAY_EFECTIVE = "6501";
	private static final String TERM_PAY_CHEQUE = "6503";
	private static final String TERM_BLOQUED = "6043";
	private static final String TERM_INSTRUMENTATION = "6500";

	private static final String LOAN_PRECANCELATION = "6020";
	private static final String LOAN_EARLYPAYMENT = "6015";
	private static final String LOAN_DEBITPAYMENT = "6014";

	/**
	 * Currency record of the local currency. Its decimal count sets the rounding of the local
	 * value in processPurchase. It is loaded by the static block below, which prints any exception
	 * and leaves the field null.
	 */
	private static Tcurrencyid tcurrencyid;
	static {
		try {
			tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(officialcurrency);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keyed by "subsystem^transaction^version^company". isFinancialTemplate creates it on first
	 * use and reads it before running the query.
	 */
	private Map<String, Boolean> mTransactionTmpl;
	/**
	 * Counts the stored templates whose four key parts match. isFinancialTemplate treats a count
	 * of one or more as true.
	 */
	private static final String HQL_TEMPLATEXML = "select count(*) from com.torravio.hb.persistence.gene.front.Ttemplatexml tpl "
			+ " where tpl.pk.csubsistema = :subsystem "
			+ " and tpl.pk.ctransaccion = :transaction "
			+ " and tpl.pk.versiontransaccion = :version "
			+ " and tpl.pk.cpersona_compania = :company ";

	/**
	 * Instancia único de la clase
	 *
	 * @return retorna la instancia única de la clase
	 */
	public static TMPUtil getInstance() {
		// Locking on the class stops two threads that both see a null cache from creating two
		// instances.
		synchronized (TMPUtil.class) {
			if (cache == null) {
				cache = new TMPUtil();
			}
		}
		return cache;
	}

    /**
     * The percent string must parse as a number, or a NumberFormatException is thrown. A percent
     * of zero or below leaves the item's amount untouched.
     */
    public void completeByPercent(ItemRequest itemrq, TItem item, int index, List<Item> itemsbygroup) throws Exception
    {
        if (new BigDecimal(item.getPercent()).compareTo(BigDecimal.ZERO) > 0) {
            completeByPercent(itemrq, item, itemsbygroup);
        }
    }

    public void verifyExchange(FinancialRequest pFinancialRequest, ItemRequest itemrq, TItem item) throws Exception
    {
        // Acts only on an item already flagged as an exchange (the pair item of an earlier
        // conversion) or on one whose origin and final currencies are both set and differ. Every
        // other item returns here unchanged.
        if (!(itemrq.isExchange() || (itemrq.getFinalcurrency() != null && itemrq.getOrigincurrency() != null &&
                                      itemrq.getFinalcurrency().compareTo(itemrq.getOrigincurrency()) != 0)))
            return;
        // This transaction object runs the extra cash and profit/loss requests at once, apart from
        // the request being built.
        FinancialTransaction financialTransaction = TransactionHelper.getTransactionData().getFinancialTransaction();
        // The exchange flag is set by processSale or processPurchase, so this branch handles the
        // second pass over a converted item and resets it.
        if (itemrq.isExchange()) { //en el caso de pair items
            verifyExchangePairItem(itemrq);
        } else {
            if (itemrq.getFinalcurrency().compareTo(officialcurrency) != 0 ||
                itemrq.getOrigincurrency().compareTo(officialcurrency) != 0) {
                // Saves the currencies and rate before the sale or purchase changes them; the
                // pair-item pass later reads these saved values.
                itemrq.setOriginalcurrency(itemrq.getOrigincurrency());
                itemrq.setOriginalfinalcurrency(itemrq.getFinalcurrency());
                itemrq.setOriginalexchangerate(itemrq.getExchangerate());
                // A foreign final currency means local money is paid to obtain foreign money: a
                // sale, with origin as the local side and final as the foreign side. Otherwise the
                // final currency is the local one and the foreign origin is bought.
                if (itemrq.getFinalcurrency().compareTo(officialcurrency) != 0) {
                    processSale(financialTransaction, pFinancialRequest, itemrq, item, itemrq.getOriginalcurrency(),
                            itemrq.getOriginalfinalcurrency());
                } else {
                    // The arguments are swapped here, so localcurrency receives the official final
                    // currency and exchangecurrency receives the foreign origin.
                    processPurchase(financialTransaction, pFinancialRequest, itemrq, item,
                            itemrq.getOriginalfinalcurrency(), itemrq.getOriginalcurrency());
                }
            }
        }
    }

    /**
     * Both branches clear the exchange flag and make origin equal final, so a later verifyExchange
     * on the same item returns at once.
     */
    private void verifyExchangePairItem(ItemRequest itemrq)
    {
        // A foreign original final currency comes from a sale. The item is restated in that
        // currency by dividing its amount by the original rate.
        if (itemrq.getOriginalfinalcurrency().compareTo(officialcurrency) != 0) {
            itemrq.setOrigincurrency(itemrq.getOriginalfinalcurrency());
            itemrq.setAccountcurrency(itemrq.getOriginalfinalcurrency());
            itemrq.setFinalcurrency(itemrq.getOriginalfinalcurrency());
           itemrq.setExchangerate(itemrq.getOriginalexchangerate());
            // Two decimals are kept, rounded half up, so 100.00 at
            // a rate of 3 gives 33.33, and the official amount keeps the undivided value.
            BigDecimal accountamount = itemrq.getAmount().divide(itemrq.getExchangerate(), 2, BigDecimal.ROUND_HALF_UP);
            itemrq.setOfficialamount(itemrq.getAmount());
            itemrq.setAmount(accountamount);
            itemrq.setExchange(false); 
        } else {
            // Reached for a purchase, whose original final currency is the local one. The amount
            // becomes the local value stored by processPurchase, at rate one.
            itemrq.setAmount(itemrq.getOfficialamount());
            itemrq.setExchangerate(BigDecimal.ONE);
            itemrq.setAccountcurrency(officialcurrency);
            itemrq.setOrigincurrency(officialcurrency);
            itemrq.setFinalcurrency(officialcurrency);
            itemrq.setExchange(false);
        }
    }

    private void processSale(FinancialTransaction financialTransaction, FinancialRequest frq, ItemRequest itemrq,
            TItem item, String localcurrency, String exchangecurrency) throws Exception
    {
        // A sale cannot proceed without a rate, so it fails with FIN091 before anything is posted.
        if (itemrq.getExchangerate() == null) {
            throw new TorravioException("FIN091", "COTIZACIÓN VENTA ES NECESARIA EN UNA VENTA DE DIVISAS",
                    new Object[] {});
        }
        // The foreign amount is the local amount over the rate, kept at two decimals whatever the
        // currency. For example, 100.00 at a rate of 4 gives 25.00.
        BigDecimal accountamount = itemrq.getAmount().divide(itemrq.getExchangerate(), 2, BigDecimal.ROUND_HALF_UP);
        ExchangeSubsystem e = ExchangeSubsystem.getExchangeSubsystem(SubsystemTypes.CASH.getCode());
        // Posts the cash position with the sell event. The foreign amount goes in as the account
        // value and the item's local amount as the official value.
        processPosDiv(financialTransaction, frq, itemrq, accountamount, itemrq.getAmount(), e.getSellEventCode(),
                localcurrency, exchangecurrency);
        // A sale gains the local amount taken in over the foreign amount at the official rate, the
        // reverse of a purchase, so both amounts go in negated.
        processProfilOrLose(financialTransaction, frq, itemrq, accountamount.negate(), itemrq.getAmount().negate(),
                exchangecurrency);
        //EXCHANGE LOCAL CURRENCY

        itemrq.setFinalcurrency(itemrq.getOrigincurrency());
        // After the sale, the item stays in its origin currency at rate one, flagged for the
        // pair-item pass.
        itemrq.setExchangerate(BigDecimal.ONE);
        itemrq.setExchange(true);
    }

    private void processPurchase(FinancialTransaction financialTransaction, FinancialRequest frq, ItemRequest itemrq,
            TItem item, String localcurrency, String exchangecurrency) throws Exception
    {
        // A purchase needs a rate, and without one it fails with FIN090.
        if (itemrq.getExchangerate() == null) {
            throw new TorravioException("FIN090", "COTIZACIÓN COMPRA ES NECESARIA EN UNA COMPRA DE DIVISAS",
                    new Object[] {});
        }

        // The item amount is foreign, so the local value is amount times rate, rescaled half up to
        // the local currency's decimal count. For example, 25.00 at 3.50 gives 87.50 with two
        // decimals.
        BigDecimal official_value = itemrq.getAmount().multiply(itemrq.getExchangerate());
        official_value = official_value.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
        itemrq.setOfficialamount(official_value);
        // Only the account currency moves to the foreign side; the amount stays foreign and is
        // restated at local value in the pair-item pass.
        itemrq.setAccountcurrency(exchangecurrency);
        ExchangeSubsystem e = ExchangeSubsystem.getExchangeSubsystem(SubsystemTypes.CASH.getCode());
        processPosDiv(financialTransaction, frq, itemrq, itemrq.getAmount(), official_value, e.getBuyEventCode(),
                localcurrency, exchangecurrency);
        processProfilOrLose(financialTransaction, frq, itemrq, itemrq.getAmount(), official_value, exchangecurrency);
        itemrq.setExchange(true);
    }

    private void processProfilOrLose(FinancialTransaction financialTransaction, FinancialRequest frq, ItemRequest itemrq,
            BigDecimal amount, BigDecimal officialvalue, String currency) throws Exception
    {
        // Revalues the foreign amount at the configured official rate and subtracts the value
        // actually applied. Each step is rounded half up to the decimal count of the currency
        // passed in, not the local one. For example, a purchase of 100 at 3.50 (350.00) with an
        // official rate of 3.40 gives 340.00 - 350.00 = -10.00, a loss. A sale passes negated
        // amounts, so -25.00 at 3.80 (-95.00) against -100.00 gives 5.00, a profit.
        BigDecimal oficialRate = getOfficialRate(frq.getCompany(), currency);
        BigDecimal difference = amount.multiply(oficialRate);
        Tcurrencyid currencyid = FinancialHelper.getInstance().getTcurrencyid(currency);
        difference = difference.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
        BigDecimal valor = officialvalue.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
        difference = difference.subtract(valor);
        difference = difference.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
        // A zero difference posts nothing. A non-zero one is posted on a clone of the request.
        if (difference.compareTo(BigDecimal.ZERO) != 0)
            saveProfitOrLose(financialTransaction, frq.cloneMe(), difference, itemrq.getAccount(), oficialRate);
    }

    private void processPosDiv(FinancialTransaction financialTransaction, FinancialRequest frq, ItemRequest itemrq,
            BigDecimal accountvalue, BigDecimal official_value, String eventcode, String localcurrency,
            String exchangecurrency) throws Exception
    {
        // Looks up which subsystem, transaction and version the cash buy or sell event maps to for
        // this company; that routing replaces the template's on the new request.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                SubsystemTypes.CASH.getCode(), eventcode, frq.getCompany());
        // A separate, non-template request with its own two items is built from a clone of frq and
        // run at once by processTransaction.
        FinancialRequest freq_compra = frq.cloneMe();
        freq_compra.setTemplate(false);
        freq_compra.cleanItems();
        freq_compra.setSubsystem(event.getCsubsistema_transaccion());
        freq_compra.setTransaction(event.getCtransaccion());
        freq_compra.setVersion(event.getVersiontransaccion());
        // Item 1 carries the local value in the local currency at rate one.
        ItemRequest itemposdiv = new ItemRequest(Integer.valueOf(1), frq.getCompany(), itemrq.getAccount(),
                Constant.BD_SUBACCOUNT, official_value, localcurrency);
        itemposdiv.setOrigincurrency(localcurrency);
        itemposdiv.setOriginammount(official_value);
        itemposdiv.setExchangerate(BigDecimal.ONE);
        itemposdiv.setExchange(false);
        freq_compra.addItem(itemposdiv);
        // Item 2 carries the foreign amount in the foreign currency, with the local value as its
        // official amount and the item's own rate. Both items use the original item's account.
        ItemRequest itemdivisa = new ItemRequest(Integer.valueOf(2), frq.getCompany(), itemrq.getAccount(),
                Constant.BD_SUBACCOUNT, accountvalue, exchangecurrency);
        itemdivisa.setOrigincurrency(exchangecurrency);
        itemdivisa.setFinalcurrency(exchangecurrency);
        itemdivisa.setOfficialamount(official_value);
        itemdivisa.setExchangerate(itemrq.getExchangerate());
        itemdivisa.setExchange(false);
        freq_compra.addItem(itemdivisa);
        financialTransaction.processTransaction(freq_compra);
    }

    private void saveProfitOrLose(FinancialTransaction financialTransaction, FinancialRequest pFinancialRequest,
            BigDecimal pOfficialAmont, String pAccount, BigDecimal pOffialRate) throws Exception
    {
        pFinancialRequest.setTemplate(false);
        ExchangeProfitLossSubsystem e = ExchangeProfitLossSubsystem.getExchangeProfitLossSubsystem(SubsystemTypes.CASH
                .getCode());
        String event = e.getProfitEventCode();
        // A negative difference selects the loss event and is flipped positive, so the posted
        // amount is always non-negative. For example, -10.00 becomes a 10.00 loss.
        if (pOfficialAmont.compareTo(Constant.BD_ZERO) < 0) {
            event = e.getLossEventCode();
            pOfficialAmont = pOfficialAmont.multiply(Constant.BD_ONE_NEGATIVE);
        }
        Tsubsystemtransactionevent tevent = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                SubsystemTypes.CASH.getCode(), event, pFinancialRequest.getCompany());
        pFinancialRequest.setSubsystem(tevent.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(tevent.getCtransaccion());
        pFinancialRequest.setVersion(tevent.getVersiontransaccion());
        // The cloned request loses its earlier items and exchange items, so it carries only the
        // single profit or loss line.
        pFinancialRequest.cleanItems();
        pFinancialRequest.setExchangeitems(null);
        // The line's code comes from the event's rubro, and its amount is in the local currency at
        // the official rate.
        ItemRequest item = new ItemRequest(tevent.getRubro(), pFinancialRequest.getCompany(), pAccount,
                Constant.BD_SUBACCOUNT, pOfficialAmont, officialcurrency);
        item.setExchangerate(pOffialRate);
        // When an account is known, the line is flagged for the automatic accounting account.
        if (pAccount != null)
            item.setAccountantautomaticaccount(true);
        pFinancialRequest.addItem(item);
        if (!pFinancialRequest.getItems().isEmpty())
            financialTransaction.processTransaction(pFinancialRequest);
    }

    private BigDecimal getOfficialRate(Integer pCompany, String pCurrency) throws Exception
    {
        // The exchange type is read from configuration on every call. The rate returned is the one
        // to apply for that currency, type and company.
        String exchangetype = PropertiesHandler.getConfig("financial").getString("exchangetype");
        Texchangecurrency texchangecurrency = FinancialHelper.getInstance().getExchangeTcurrency(pCurrency,
                exchangetype, pCompany);
        return texchangecurrency.getCotizacionaplicar();
    }

    public void completeMultiTeller(ItemRequest itemrq, TItem item)
	{
		itemrq.setTypeaffectcashier(item.getTypeaffectcashier());
		// An empty reference means no multi-teller. Otherwise the control field is read without
		// failing when it is missing, and only a value converting to "1" sets the flag.
		if (item.getMultiteller().compareTo("") != 0) {
			String data=(String) BeanManager.convertObject(obtainControlValue(RequestData.getOrigin(),
					item.getMultiteller(), false),String.class);
			itemrq.setMultiteller("1".equals(data));
		} else {
			itemrq.setMultiteller(false);
		}
	}

    public void completeAccount(ItemRequest itemrq, TItem item) throws Exception
    {
        // An empty account reference leaves the item's account as it is.
        if (!item.getAccount().isEmpty()) {
            String account = "";
            // "C:" is matched without regard to case anywhere in the reference, and the first two
            // characters are then dropped. For example, "C:1001" gives the constant account
            // "1001".
            if (item.getAccount().toUpperCase().indexOf("C:") >= 0) { // C:VALOR VALOR CONSTANTE
                account = item.getAccount().substring(2);
            } else {
                // The item's template index replaces the record tokens. A dot after the first
                // character then marks a table reference; anything else is a control name, and a
                // missing control throws FIN0001.
                account = item.getAccount().replaceAll(RECORDN_REGEX, String.valueOf(itemrq.getIndextemplate()));
                int index = account.indexOf(".");
                if (index > 0) {
                    // A negative template index cannot address a record, so the account already on
                    // the item is kept.
                    if (itemrq.getIndextemplate().intValue() >= 0) {
                        account = (String) BeanManager.convertObject(obtainTableValue(
                                RequestData.getOrigin(), account),String.class);
                    } else {
                        account = itemrq.getAccount();
                    }
                } else {
                    account = (String) BeanManager.convertObject(obtainControlValue(RequestData.getOrigin(),
                            account, true),String.class);
                }
            }
            // A lookup that finds no value leaves the existing account in place instead of
            // clearing it.
            if (account != null) {
                itemrq.setAccount(account);
            }
        }
    }

	private Object obtainControlValue(Detail detail, String column, boolean isthrowerror)
	{
		// A missing field either throws FIN0001 or yields null, depending on isthrowerror.
		Field field = detail.findFieldByName(column);
		Object value = null;
		if (field != null) {
			value = field.getRealValue();
		} else {
			if (isthrowerror) {
				throw new TorravioException("FIN0001",
                        "REFERENCIA A \"{0}\" DE LA PLANTILLA {1}-{2} NO SE ENCUENTRA EN LOS PARÁMETROS DE ENTRADA",
						column, detail.getSubsystem(), detail.getTransaction());
			}
		}
		return value;
	}

	private BigDecimal obtainControlNumber(Detail detail, String column)
	{
		// Uses the creating lookup, so a missing control yields a null amount rather than an
		// error.
		String value = detail.findFieldByNameCreate(column).getStringValue();
		BigDecimal amount = null;
		if (value != null) {
            // Commas are stripped before parsing, so "1,234.50" gives 1234.50. Any other
            // non-numeric text throws NumberFormatException.
            value = value.replaceAll(COMMA, "");
			amount = new BigDecimal(value);
		}
		return amount;
	}

    public BigDecimal obtainTableNumber(Detail detail, String column)
	{
        // Same comma handling as obtainControlNumber, applied to a table or criterion value.
        String value = (String) BeanManager.convertObject(obtainTableValue(detail, column),String.class);
		BigDecimal amount = null;
		if (value != null) {
            value = value.replaceAll(COMMA, "");
			amount = new BigDecimal(value);
		}
		return amount;
	}

    public Object obtainTableValue(Detail detail, String column)
    {
        // Three parts mean table, record number and field; two parts mean table and criterion. For
        // example, "CTA.2.VALOR" reads field VALOR of record 2, and "CTA.VALOR" reads criterion
        // VALOR.
        String options[] = column.split(DOT_REGEX);
        Object value = null;
        Record r1;
        Criterion cr1;
        Field field;
        Table table = null;
        // One segment, or more than three, is rejected with FIN-009.
        if (options.length < 2 || options.length > 3) {
            throw new TorravioException(
                    "FIN-009",
                    "FORMATO TABLA ERRADO RECORD[tabla.rX.campo o tabla._recordX.campo] CRITERION[tabla.campo] actual: [{0}] ",
                    column);
        } else {
            table = detail.findTableByAlias(options[0]);
            // An unknown alias or a missing record returns null without an error. Only a missing
            // field or criterion throws FIN095.
            if (table != null) {
                if (options.length == 3) {
                    // The middle segment must already be numeric. An unreplaced token here throws
                    // NumberFormatException.
                    Integer record = new Integer(options[1]);
                    r1 = table.findRecordByNumber(record);
                    if (r1 != null) {
                        field = r1.findFieldByName(options[2]);
                        if (field != null) {
                            value = field.getRealValue();
                        } else {
                            throw new TorravioException("FIN095",
                                    "REFERENCIA A \"{0}\" DE LA PLANTILLA {1}-{2} NO SE ENCUENTRA EN LOS PARAMETROS DE ENTRADA",
                                    options[2], detail.getSubsystem(), detail.getTransaction());
                        }
                    }
                } else if (options.length == 2) {
                    cr1 = table.findCriterionByAlias(options[0], options[1]);
                    if (cr1 != null) {
                        value = cr1.getValue();
                    } else {
                        throw new TorravioException("FIN095",
                                "REFERENCIA A \"{0}\" DE LA PLANTILLA {1}-{2} NO SE ENCUENTRA EN LOS PARÁMETROS DE ENTRADA",
                                options[1], detail.getSubsystem(), detail.getTransaction());
                    }
                }
            }
            return value;
        }
    }

    private void completeByPercent(ItemRequest itemrq, TItem item, List<Item> itemsbygroup) throws Exception
    {
        // The share is taken from the item's current amount, which holds the amount resolved for
        // it before the percent is applied.
        BigDecimal amountparent = itemrq.getAmount();
        // The share is rounded to two decimals once the percent is applied. For example, 12.5% of
        // 200 is 25.00.
        BigDecimal percent = new BigDecimal(item.getPercent()).multiply(amountparent).divide(Constant.BD_ONE_HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
        // When includeparent is "1", the parent and its pair are reduced by the share taken here.
        // For example, a parent of 200 with a 25.00 share is left at 175.00.
        if (item.getParentitem() != null && item.getIncludeparent().compareTo("1") == 0) {
            amountparent = amountparent.subtract(percent);
            adjustParent(item.getParentitem(), itemsbygroup, amountparent);
        }
        // The item itself ends up holding only its share.
        itemrq.setAmount(percent);
    }

    private void adjustParent(Integer parent, List<Item> itemsbygroup, BigDecimal amount) throws Exception
    {
        // Only the first item in the group whose code equals the parent code is changed, and then
        // its pair. No match changes nothing.
        for (Item item : itemsbygroup) {
            if (item.getCode().compareTo(parent) == 0) {
                item.completeammountParentitem(item, amount);
                adjustPair(item.getTItem(), itemsbygroup, amount);
                return;
            }
        }
    }

    private void adjustPair(TItem itemp, List<Item> itemsbygroup, BigDecimal amount) throws Exception
    {
        // An item without a pair code leaves the group unchanged. Otherwise the first item with
        // that code gets the same new amount.
        if (itemp.getPairitem() == null) {
            return;
        }
        for (Item item : itemsbygroup) {
            if (item.getCode().compareTo(itemp.getPairitem()) == 0) {
                item.completeammountParentitem(item, amount);
                return;
            }
        }
    }

    public BigDecimal obtainAmount(Detail detail, String amount, int index) throws Exception
    {
        BigDecimal value = BigDecimal.ZERO;
        // Tokens are replaced by the given index. A dot after the first character selects a table
        // reference; otherwise a control is read, and a control with no value returns null.
        amount = amount.replaceAll(RECORDN_REGEX, String.valueOf(index));
        if (amount.indexOf(DOT) > 0) {
            value = obtainTableNumber(detail, amount);
        } else {
            value = obtainControlNumber(detail, amount);
        }
        return value;
    }

    public void fillDataTemplate(Map<String, Object> parameters, FinancialRequest frq, TItem item) throws Exception
    {
        try {
            // The template amount is first used as a key in the parameter map. If converting that
            // entry throws, the amount string itself is parsed as a literal number. The index is
            // always 0.
            BigDecimal value = (BigDecimal) BeanManager.convertObject(parameters.get(item.getAmount()),BigDecimal.class);
            addItemToRequestByParameters(parameters, frq, value, item, 0);
        } catch (Exception e) {
            addItemToRequestByParameters(parameters, frq, new BigDecimal(item.getAmount()), item, 0);
        }
    }

    public void fillDataTemplate(FinancialRequest frq, String amount, TItem item) throws Exception 
    {
        try {
            // The item's own amount is tried as a literal number first. When that throws, the
            // amount argument is resolved as a reference instead.
            BigDecimal value = new BigDecimal(item.getAmount());
            addItemToRequest(frq, value, item, 0);
        } catch (Exception e) {
            BigDecimal value = BigDecimal.ZERO;
            //TABLE
            if (amount.indexOf(DOT) > 0) { // SI ES UNA TABLA
                String columns[] = amount.split(DOT_REGEX);
				Table talias = frq.getDetail().findTableByAlias(columns[0]);
				// An alias with no table adds no item.
				if (talias != null) {
                    // A reference with "rn" or "_recordn" after the alias iterates the table:
                    // each record of the aliased table adds one item, indexed by its record
                    // number, and columns[2] must exist.
                    if (amount.indexOf(RECORD_RN) > 0 || amount.indexOf(RECORD_RECORDN) > 0) { // SI ES ITERACION DE UNA TABLA
                        // An item is added only when its record's value is positive, because
                        // addItemToRequest skips null, zero and negative values.
                        for (Record record : talias.getRecords()) {
                            value = (BigDecimal) BeanManager.convertObject(
                                    record.findFieldByNameCreate(columns[2]).getRealValue(), BigDecimal.class);
                            addItemToRequest(frq, value, item, record.getNumber());
                        }
                    } else {
                        // The record number (tabla.N.campo) is the item's index; a criterion
                        // (tabla.campo) gives 0.
                        int index = columns.length == 3 ? new Integer(columns[1].replaceAll(RECORDN_REGEX, "")) : 0;
                        value = obtainTableNumber(frq.getDetail(), amount);
                        addItemToRequest(frq, value, item, index);

                    }
				}
			} else {
                //CONTROL
				value = obtainControlNumber(frq.getDetail(), amount);
				addItemToRequest(frq, value, item, 0);
			}
		}

	}

	public Object obtainValue(Detail detail, String column, int index)
	{
		Object value = null;
		// A null or empty reference yields null without a lookup.
		if (column != null && column.compareTo("") != 0) {
			// Only table references get their record tokens replaced. A control name is looked up
			// exactly as given, and a missing one throws FIN0001.
			if (column.indexOf(DOT) > 0) {
				column = column.replaceAll(RECORDN_REGEX, String.valueOf(index));
				value = obtainTableValue(detail, column);
			} else {
				value = obtainControlValue(detail, column, true);
			}
		}
		return value;
	}

	/**
	 * A plain map lookup. A null or empty column gives null without touching the map.
	 */
	private Object obtainParameterValue(Map<String, Object> parameters, String column)
	{
		Object value = null;
		if (column != null && column.compareTo("") != 0) {
			value = parameters.get(column);
		}
		return value;
	}

    public void addItemToRequestByParameters(Map<String, Object> parameters, FinancialRequest frq, BigDecimal value,
            TItem item, int index) throws Exception
    {
        // Null, zero or negative values add nothing, so a template line without a positive amount
        // leaves no trace in the request.
        if (value != null && value.compareTo(BigDecimal.ZERO) > 0) {
            ItemRequest itrq = createItemRequest(item);
            itrq.setIndextemplate(index);
            // Account, concept, currencies and rate are each looked up in the parameter map under
            // the reference the template holds for them.
            itrq.setAccount((String) BeanManager.convertObject(
                    obtainParameterValue(parameters, item.getAccount()),String.class));
            itrq.setConcept((String) BeanManager.convertObject(
                    obtainParameterValue(parameters, item.getConcept()),String.class));
            itrq.setAccountcurrency((String) BeanManager.convertObject(
                    obtainParameterValue(parameters, item.getOrigincurrency()),String.class));
            // The origin currency always mirrors the account currency.
            itrq.setOrigincurrency(itrq.getAccountcurrency());
            itrq.setFinalcurrency((String) BeanManager.convertObject(
                    obtainParameterValue(parameters, item.getFinalcurrency()),String.class));
            itrq.setExchangerate((BigDecimal) BeanManager.convertObject(obtainParameterValue(parameters, item.getPurchaserate()),
							BigDecimal.class));
            itrq.setAmount(value);
            // With neither an account nor a currency, the item is assumed to be in the local
            // currency. For example, a cash line with no account gets the local code as both
            // account and final currency.
            if (itrq.getAccount() == null && itrq.getAccountcurrency() == null) {
                itrq.setAccountcurrency(officialcurrency);
                itrq.setFinalcurrency(officialcurrency);
            }
            frq.addItem(itrq);
        }
    }

    /**
     * Works like addItemToRequestByParameters but resolves references against the request Detail
     * at the given record index. The concept is copied from the template as a literal.
     */
    public void addItemToRequest(FinancialRequest frq, BigDecimal value, TItem item, int index) throws Exception
    {
        if (value != null && value.compareTo(BigDecimal.ZERO) > 0) {
            ItemRequest itrq = createItemRequest(item);
            itrq.setIndextemplate(index);
            itrq.setAccount((String) BeanManager.convertObject(
                    obtainValue(frq.getDetail(), item.getAccount(), index),String.class));
            itrq.setConcept(item.getConcept());
            itrq.setAccountcurrency((String) BeanManager.convertObject(
                    obtainValue(frq.getDetail(), item.getOrigincurrency(), index),String.class));
            itrq.setOrigincurrency(itrq.getAccountcurrency());
            itrq.setFinalcurrency((String) BeanManager.convertObject(
                    obtainValue(frq.getDetail(), item.getFinalcurrency(), index),String.class));
            itrq.setExchangerate((BigDecimal) BeanManager.convertObject(
                    obtainValue(frq.getDetail(), item.getPurchaserate(), index),BigDecimal.class));
            itrq.setAmount(value);
            if (itrq.getAccount() == null && itrq.getAccountcurrency() == null) {
                itrq.setAccountcurrency(officialcurrency);
                itrq.setFinalcurrency(officialcurrency);
            }
            frq.addItem(itrq);
        }
    }

    private ItemRequest createItemRequest(TItem item) throws Exception
    {
        // Only the template code is copied. Amount, currencies and account are filled by the
        // caller.
        ItemRequest itemrq = new ItemRequest();
        itemrq.setCode(item.getCode());
        return itemrq;
    }

    public void obtainAmount(ItemRequest itemrq, String amount, int index) throws Exception
    {
        BigDecimal value = BigDecimal.ZERO;
        // A literal number is used as is. Otherwise the reference is resolved with the item's own
        // template index against the origin Detail, and a missing value gives a null amount.
        try {
            value = new BigDecimal(amount);
        } catch (Exception e) {
            amount = amount.replaceAll(RECORDN_REGEX, String.valueOf(itemrq.getIndextemplate()));
            if (amount.indexOf(DOT) > 0) {
                value = (BigDecimal) BeanManager.convertObject(
                        obtainTableNumber(RequestData.getOrigin(), amount), BigDecimal.class);
            } else {
                value = obtainControlNumber(RequestData.getOrigin(), amount);
            }
        }
        itemrq.setAmount(value);
    }

    public void completeAccountingCode(Item item) throws Exception
    {
        if (item.getTItem().getRuleaccountingcode().compareTo("-1") != 0) { //-1 SELECCIONADO CUANDO SE DESEE QUE CODIGOCONTABLE EN TMOVIMIENTOS SE QUEDE NULO 
            Movement movement = item.getMovement();
            Taccount taccount = item.getMovement().getTaccount();
            // filters narrows the rule by the movement's category and balance group, and values
            // offers every non-null public field of the movement and its account as "TABLE.FIELD"
            // in upper case.
            Map<String, Object> values = new HashMap<String, Object>();
            Map<String, Object> filters = new HashMap<String, Object>();
            filters.put("TMOVIMIENTOS.CATEGORIA", movement.getCategoria());
            filters.put("TMOVIMIENTOS.CGRUPOBALANCE", movement.getCgrupobalance());
            addValuesMovement(movement, values, "TMOVIMIENTOS");
            addValuesTaccount(taccount, values, "TCUENTA");
            // The code is taken from the "CODIGOCONTABLE" entry of the rule result; when that
            // entry is absent, the code is set to null.
            movement.setCodigocontable((String) RuleHelper.getInstance()
                    .executeFilterRule(755, filters, values)
                    .get("CODIGOCONTABLE"));
        }
	}

	private void addValuesMovement(Movement movement, Map<String, Object> values, String tablename)
	{
		// getFields returns only public fields, inherited ones included. Each is read through
		// BeanManager by its lower-case name; null values are left out, and a read that fails is
		// logged while the loop continues.
		for (java.lang.reflect.Field field : movement.getClass().getFields()) {
			try {
				Object value=BeanManager.getBeanAttributeValue(movement, field.getName().toLowerCase());
				if (value != null) {
					values.put(tablename+"."+field.getName().toUpperCase(), value);
				}
			} catch (Exception e) {
				log.warn("field"+field.getName()+"no fue asignado al arreglo");
			}
		}
	}

	private void addValuesTaccount(Taccount taccount, Map<String, Object> values, String tablename)
	{
		// Same collection as addValuesMovement, applied to the account.
		for (java.lang.reflect.Field field : taccount.getClass().getFields()) {
			try {
				Object value=BeanManager.getBeanAttributeValue(taccount, field.getName().toLowerCase());
				if (value != null) {
					values.put(tablename+"."+field.getName().toUpperCase(), value);
				}
			} catch (Exception e) {
				log.warn("field"+field.getName()+"no fue asignado al arreglo");
			}
		}
	}

	public boolean isFinancialTemplate(String subsystem, String transaction, String version, Integer company)
	{
		// The "^" separators keep distinct key parts from running together. For example,
		// "03^12^1^2" stays apart from "031^2^1^2".
		String key = subsystem + "^" + transaction + "^" + version + "^" + company;
		if (mTransactionTmpl == null)
			mTransactionTmpl = new HashMap<String, Boolean>();
		Boolean isFinancialTemplate = mTransactionTmpl.get(key);

		if (isFinancialTemplate == null) {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_TEMPLATEXML);
			utilHB.setString("subsystem", subsystem);
			utilHB.setString("transaction", transaction);
			utilHB.setString("version", version);
			utilHB.setInteger("company", company);
			// The count query returns a number, and one or more matching templates means the
			// transaction has a financial template.
			isFinancialTemplate = ((Long) BeanManager.convertObject(utilHB.getObject(), Long.class))
                    .compareTo(Long.valueOf(1)) >= 0;
		}
		return isFinancialTemplate;
	}

	public void validateForcingFinancial(FinancialRequest frq, String forcingFinancial) throws Exception
	{
		// A null flag counts as "0" (not forced).
		forcingFinancial = forcingFinancial == null ? "0" : forcingFinancial;
		// A forced template that produced no items fails with FIN092. An unforced one with no
		// items records nothing.
		if (frq.getItems().isEmpty() && forcingFinancial.compareTo("1") == 0) {
            throw new TorravioException("FIN092",
                    "BASADO EN LA PLANTILLA {0}-{1} NO SE PUDO OBTENER NINGÚN ITEM VÁLIDO QUE PERMITA EJECUTAR UN FINANCIERO",
					frq.getSubsystem(), frq.getTransaction());
		} else {
			if (!frq.getItems().isEmpty()) {
				saveDetailSender(frq);
			}
		}
	}

	public void saveDetailSender(FinancialRequest frq) throws Exception
	{
		if (!frq.getItems().isEmpty()) {

			// The row is keyed by the request's message id and starts with its three
			// reversal-related flags set to "0".
			TTransactionsByDay trnByDay = new TTransactionsByDay();
			trnByDay.setFreal(ApplicationDates.getDBTimestamp());
			trnByDay.setFcontable(frq.getAccountingDate());
			trnByDay.setPk(frq.getMessageId());
			trnByDay.setCpersona_compania(frq.getCompany());
			trnByDay.setCoficina(frq.getOriginOffice());
			trnByDay.setCsucursal(frq.getOriginBranch());
			trnByDay.setCsubsistema(frq.getSubsystem());
			trnByDay.setCtransaccion(frq.getTransaction());
			trnByDay.setVersiontransaccion(frq.getVersion());
			trnByDay.setCusuario(frq.getUser());
			trnByDay.setReversada_copia("0");
			trnByDay.setReversada_destino("0");
			trnByDay.setAutorizareverso("0");

			List<ItemRequest> items = frq.getItems();

			// No fallback account is passed, and the subsystem and transaction come from the
			// Detail, not from the request's own routing.
			saveCommonData(frq.getDetail(),
					trnByDay,
					items,
					null,
					frq.getDetail().getSubsystem(),
                    frq.getDetail().getTransaction());
		}

	}

	private void saveCommonData(Detail pDetail, TTransactionsByDay trnByDay, List<ItemRequest> items, String pAccount, String csubsistema,
			String ctransaccion) throws Exception
	{
		boolean hasFinancialItems = false;
		Object[] results = null;
		String account = "";
		String currency = "";
		BigDecimal val = BigDecimal.ZERO;

		// The positions in the returned array are fixed: total, has-items flag, currency, account.
		// The casts below depend on that order.
		results = obtainValue(items, csubsistema, ctransaccion);
		val = (BigDecimal) BeanManager.convertObject(results[0], BigDecimal.class);
		hasFinancialItems = (Boolean) results[1];
		currency = (String) results[2];
		account = (String) results[3];
		// Empty strings fall back. The account falls back to pAccount, and the currency to the
		// Detail's CMONEDA control.
		account = StringUtils.defaultIfEmpty(account, pAccount);
		currency = StringUtils.defaultIfEmpty(currency, pDetail.findFieldByNameCreate("CMONEDA").getStringValue());

		// With no items at all, the amount comes from fixed Detail fields instead of the item
		// total.
		if (!hasFinancialItems) {
			val = getExceptionValue(pDetail);
		}

		trnByDay.setCcuenta(account);
		trnByDay.setCmoneda(currency);
		trnByDay.setValor(val);
		// A NonUniqueObjectException from either save is logged at debug level and not rethrown.
		// When it comes from the first save, the routed transaction is neither built nor saved.
		try {
			Helper.saveOrUpdate(trnByDay);

			Troutedtransactions troutedtransactions = saveTroutedtransactions(pDetail);
			Helper.saveOrUpdate(troutedtransactions);
		} catch (NonUniqueObjectException e) {
			log.debug("GRABAR FINANCIERO", e);
		}

	}

	private BigDecimal getExceptionValue(Detail pDetail) throws Exception
	{
		BigDecimal value = Constant.BD_ZERO;
		// Each check runs in turn; a later match would overwrite an earlier value, and no match
		// leaves zero.
		if (pDetail.getSubsystem().compareTo(SubsystemTypes.TERM.getCode()) == 0) {
			if (pDetail.getTransaction().compareTo(TERM_PRECANCELATION_APPROVE) == 0) {
				value = getTermAmount(pDetail);
			} else if (pDetail.getTransaction().compareTo(TERM_CANCELATION_APPROVE) == 0) {
				value = getTermAmount(pDetail);
			}
		}

		if (pDetail.getSubsystem().compareTo(SubsystemTypes.LOAN.getCode()) == 0) {
			if (pDetail.getTransaction().compareTo(LOAN_PRECANCELATION) == 0
					|| pDetail.getTransaction().compareTo(LOAN_EARLYPAYMENT) == 0
					|| pDetail.getTransaction().compareTo(LOAN_DEBITPAYMENT) == 0) {
				value = getGenericAmount("TOTALAPAGAR", pDetail);
			}
		}

		if (pDetail.getSubsystem().compareTo(SubsystemTypes.CASH.getCode()) == 0) {
			if (pDetail.getTransaction().compareTo("6081") == 0 || pDetail.getTransaction().compareTo("6608") == 0) {
				value = getGenericAmount("TOTALAPAGAR", pDetail);
			}
		}

		return value;
	}

	private Object[] obtainValue(List<ItemRequest> items, String csubsistema, String ctransaccion)
            throws Exception
	{
		BigDecimal val = BigDecimal.ZERO;
		boolean hasFinancialItems = false;
		String currency = "";
		String account = "";

		// The account comes from the first item with a non-blank account, and the currency from
		// the last item with an account currency. The total sums each item's adjusted value. An
		// empty list gives {0, false, "", ""}.
		for (ItemRequest request : items) {

			hasFinancialItems = true;
			if (StringUtils.isBlank(account)) {
				account = request.getAccount();
			}

			if (request.getAccountcurrency() != null) {
				currency = request.getAccountcurrency();
			}

			BigDecimal value = getValues(request, csubsistema, ctransaccion);
			val = val.add(value);
		}

		return new Object[] { val, hasFinancialItems, currency, account };
	}

	private BigDecimal getValues(ItemRequest request, String csubsistema, String ctransaccion)
            throws Exception
	{

		// A null amount counts as zero before any rule is applied.
		BigDecimal vAmount = request.getAmount() != null ? request.getAmount() : Constant.BD_ZERO;

		// The six codes below are all different, so at most one rule can match a given subsystem
		// and transaction. When none matches, the item's own amount is used.
		String subsTran = csubsistema.concat(ctransaccion);

		// For these codes, an item on Constant.BD_SUBACCOUNT counts as zero and every other item
		// keeps its amount.
		vAmount = getTransactionValueBySubAccount(subsTran, "03".concat(TERM_INSTRUMENTATION), request, vAmount);
		vAmount = getTransactionValueBySubAccount(subsTran, "05".concat(TERM_INSTRUMENTATION), request, vAmount);
		// For these codes, the item's amount is used as is, and a null amount becomes zero in the
		// final check.
		vAmount = getTransactionValueByDebitCredit(subsTran, "03".concat(TERM_PAY_EFECTIVE), request, vAmount);
		vAmount = getTransactionValueByDebitCredit(subsTran, "03".concat(TERM_PAY_CHEQUE), request, vAmount);
		vAmount = getTransactionValueByDebitCredit(subsTran, "05".concat(TERM_BLOQUED), request, vAmount);
		// For this code, only the item with code 1 counts; every other item counts as zero.
		vAmount = getTransactionValueByCode(subsTran, "042022", request, vAmount);

		return vAmount == null ? Constant.BD_ZERO : vAmount;
	}

	private BigDecimal getTransactionValueByDebitCredit(String subsTran, String compareValue, ItemRequest request,
                                                        BigDecimal originalAmmount) throws Exception
	{
		if (compareValue.equals(subsTran)) {
			originalAmmount = request.getAmount();
		}
		return originalAmmount;
	}

	private BigDecimal getTransactionValueByCode(String subsTran, String compareValue, ItemRequest request,
                                                 BigDecimal originalAmmount)
	{
		if (compareValue.equals(subsTran)) {
			if ("1".equals(request.getCode().toString())) {
				originalAmmount = request.getAmount();
			} else {
				originalAmmount = Constant.BD_ZERO;
			}
		}
		return originalAmmount;
	}

	private BigDecimal getTransactionValueBySubAccount(String subsTran, String compareValue, ItemRequest request,
                                                       BigDecimal originalAmmount) throws Exception
	{
		if (compareValue.equals(subsTran)) {
			if (Constant.BD_SUBACCOUNT.equals(request.getSubaccount())) {
				originalAmmount = Constant.BD_ZERO;
			} else {
				originalAmmount = request.getAmount();
			}
		}
		return originalAmmount;
	}

	private BigDecimal getTermAmount(Detail pDetail) throws Exception
	{
		BigDecimal amount;
		try {
			// A missing VTOTAL field raises the NullPointerException caught below, which yields
			// zero.
			amount = (BigDecimal) BeanManager.convertObject(
					pDetail.findFieldByName("VTOTAL").getValue(), BigDecimal.class);
		} catch (NullPointerException e) {
			amount = Constant.BD_ZERO;
		}
		return amount;
	}

	public Troutedtransactions saveTroutedtransactions(Detail pDetail) throws Exception
	{

		// The key pairs the message id and channel with the default expiry timestamp. The entity
		// is only built here and is saved by saveCommonData.
		TroutedtransactionsKey routedTransactionKey = new TroutedtransactionsKey(pDetail.getMessageId(),
                pDetail.getChannel(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Troutedtransactions routedTransaction = new Troutedtransactions(routedTransactionKey);

		// Every copy-side column is left empty; only the destination side is filled.
		routedTransaction.setCresultado_copia(null);
		routedTransaction.setTiempocopia(null);
		routedTransaction.setTextoerror_copia(null);
		routedTransaction.setIdtransaccion_copia(null);
		routedTransaction.setCcanal_copia(null);
		routedTransaction.setTrama_copia(null);

		// The Detail's XML goes into a CLOB created from the current Hibernate session, so a
		// session must be open.
		routedTransaction.setTrama_destino(Hibernate.getLobCreator(Helper.getSession()).createClob(pDetail.toXml()));
		routedTransaction.setCresultado_destino("0");

		return routedTransaction;

	}

	private BigDecimal getGenericAmount(String pSubsystemField, Detail pDetail) throws Exception
	{
		// The field is looked up twice, and a missing field gives zero instead of an error.
		return pDetail.findFieldByName(pSubsystemField) != null ? pDetail.findFieldByName(pSubsystemField)
				.getBigDecimalValue() : Constant.BD_ZERO;
	}

}
