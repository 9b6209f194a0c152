/*
 * Books each currency-exchange entry of a financial request as its own transactions, and then
 * records an exchange profit or loss for each. process reads the local currency and the current
 * financial transaction into fields. Then, for each entry whose currencies differ, it runs
 * calculate and afterwards marks any special-rate authorization as used. calculate books a
 * purchase when the origin currency is foreign and a sale otherwise. Both clone the request, let
 * ExchangeItem fill the clone with two exchange items and process it, then reuse the same clone
 * for one profit-or-loss item valued at the rate read from parameters. Only process sets the
 * fields, so the private methods depend on it running first.
 */
package com.torravio.fin.exchange;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.hb.persistence.prod.Tforeignexchange;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;

import java.math.BigDecimal;
import java.util.List;

public class Exchange {

	/**
	 * Local currency code from the "localCurrency" parameter. Each exchange leg is compared
	 * against it, and every profit-or-loss item is booked in it.
	 */
	private String officialcurrency;

	/**
	 * Transaction taken from the current transaction data; each cloned request is handed to it for
	 * processing.
	 */
	private FinancialTransaction financialTransaction;

	private FinancialParameters financialParameters;

	public void process(FinancialRequest pFinancialRequest) throws Exception {
		// An empty list returns before any field is read, so nothing is booked.
		if (pFinancialRequest.getExchangeitems().size() == 0) {
			return;
		}
		financialParameters = FinancialParameters.getInstance();
		officialcurrency = financialParameters.getValue("localCurrency");
		financialTransaction = TransactionHelper.getTransactionData().getFinancialTransaction();
		List<ExchangeRequest> lExchangeItems = pFinancialRequest.getExchangeitems();
		for (ExchangeRequest request : lExchangeItems) {
			// Equal origin and destiny currencies mean no exchange, so that entry gets neither
			// bookings nor an authorization update.
			if (request.getOrigincurrency().compareTo(request.getDestinycurrency()) == 0) {
				continue;
			}
			calculate(pFinancialRequest, request);
			// Runs after this entry's bookings, so a missing authorization throws only after they
			// were processed.
			updateCambioDivisaEspecial(pFinancialRequest, request);
		}
	}

	private void updateCambioDivisaEspecial(FinancialRequest pFinancialRequest, ExchangeRequest request)
			throws Exception {
		// Only entries carrying a non-empty authorization code consume a special-rate
		// authorization.
		if ((request.getCodeAuthorization() != null) && (request.getCodeAuthorization().compareTo("") != 0)) {
			ExchangeHelper helper = new ExchangeHelper();
			// The authorization is keyed by the foreign side: destiny if it is foreign, else
			// origin. Local stays only when both sides are local, a case process already skips.
			String currency = officialcurrency;
			if (request.getDestinycurrency().compareTo(officialcurrency) != 0) {
				currency = request.getDestinycurrency();
			} else if (request.getOrigincurrency().compareTo(officialcurrency) != 0) {
				currency = request.getOrigincurrency();
			}
			Tforeignexchange tforeignexchange = helper.getTforeignexchangeAvailable(currency, request.getCpersona(),
					request.getCodeAuthorization());
			if (tforeignexchange == null) {
				throw new TorravioException("<*>",
						"NO SE TIENE REGISTRADO LA AUTORIZACION PARA EL TIPO DE CAMBIO ESPECIAL", new Object[0]);
			}
			tforeignexchange.setEstatus("CON");
			// Stores the message id so the consumed authorization points back to the request that
			// used it.
			tforeignexchange.setDetalle(pFinancialRequest.getMessageId());
			Helper.saveOrUpdate(tforeignexchange);
		}
	}

	private void calculate(FinancialRequest pFinancialRequest, ExchangeRequest pExchangeRequest) throws Exception {
		// When origin is local, destiny must be foreign because equal currencies were skipped, so
		// in that case processSale always books.
		if (!processPurchase(pFinancialRequest, pExchangeRequest)) {
			processSale(pFinancialRequest, pExchangeRequest);
		}
	}

	private boolean processPurchase(FinancialRequest pFinancialRequest, ExchangeRequest pExchangeRequest)
			throws Exception {
		if (pExchangeRequest.getOrigincurrency().compareTo(officialcurrency) != 0) {
			String subsystemtransaction = pExchangeRequest.getSubsystemtransaction();
			// Falls back to the request's own subsystem when the entry names none.
			if (subsystemtransaction == null) {
				subsystemtransaction = pFinancialRequest.getSubsystem();
			}
			ExchangeSubsystem e = ExchangeSubsystem.getExchangeSubsystem(subsystemtransaction);
			FinancialRequest freq_compra = pFinancialRequest.cloneMe();
			// The clone carries no exchange entries; addIBuytem then replaces its transaction and
			// items.
			freq_compra.setExchangeitems(null);
			String event = e.getBuyEventCode();
			ExchangeItem exitem = new ExchangeItem(officialcurrency, e.getSubsystemCode(), event);
			exitem.addIBuytem(freq_compra, pExchangeRequest.getExchangetype(), pExchangeRequest.getOrigincurrency(),
					pExchangeRequest.getOriginamount(), pExchangeRequest.getBuyrate(), pExchangeRequest
							.getOriginaccount());
			financialTransaction.processTransaction(freq_compra);

			// Difference between the amount at the official rate and the amount actually exchanged
			BigDecimal difference;
			BigDecimal oficialRate = getOfficialRate(pExchangeRequest.getAccountcompany(),
					pExchangeRequest.getOrigincurrency());
			// Origin amount at the official rate, minus the destiny amount, both rounded to the
			// origin currency's decimals, rounded half up. Example: 100 at 3.50 gives 350.00;
			// destiny 345.00 leaves a profit of 5.00.
			difference = pExchangeRequest.getOriginamount().multiply(oficialRate);
			Tcurrencyid currencyid = FinancialHelper.getInstance().getTcurrencyid(
					pExchangeRequest.getOrigincurrency());
			difference = difference.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
			BigDecimal valor = pExchangeRequest.getDestinyamount().divide(BigDecimal.ONE,
					currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
			difference = difference.subtract(valor);
			difference = difference.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
			// A positive difference is booked as profit, a negative one as loss. The same clone,
			// already rewritten by addIBuytem, is reused for it.
			saveProfitOrLose(freq_compra, difference, pExchangeRequest.getOriginaccount(), oficialRate,
					pExchangeRequest);
			return true;
		}
		return false;
	}

	private void processSale(FinancialRequest pFinancialRequest, ExchangeRequest pExchangeRequest) throws Exception {
		if (pExchangeRequest.getDestinycurrency().compareTo(officialcurrency) != 0) {
			String subsystemtransaction = pExchangeRequest.getSubsystemtransaction();
			if (subsystemtransaction == null) {
				subsystemtransaction = pFinancialRequest.getSubsystem();
			}			
			ExchangeSubsystem e = ExchangeSubsystem.getExchangeSubsystem(subsystemtransaction);
			FinancialRequest freq_venta = pFinancialRequest.cloneMe();
			freq_venta.setExchangeitems(null);
			String event = null;	
			// A request with its own subsystem event takes the sale event of that subsystem.
			if (pExchangeRequest.getSubsystemevent() != null) {
				e = ExchangeSubsystem.getExchangeSubsystem(pExchangeRequest.getSubsystemevent());
			}
			event = e.getSellEventCode();
			
			ExchangeItem exitem = new ExchangeItem(officialcurrency, e.getSubsystemCode(), event);
			// In a sale the origin is the local currency, so the origin amount is the local amount
			// converted at the sale rate.
			exitem.addISelltem(freq_venta, pExchangeRequest.getExchangetype(),
					pExchangeRequest.getDestinycurrency(), pExchangeRequest.getOriginamount(), pExchangeRequest
							.getSalerate(), pExchangeRequest.getDestinyaccount());
			financialTransaction.processTransaction(freq_venta);

			// Difference between the amount actually exchanged and the amount at the official rate
			BigDecimal difference;
			BigDecimal oficialRate = getOfficialRate(pExchangeRequest.getAccountcompany(),
					pExchangeRequest.getDestinycurrency());
			// Example: origin 350.00 local and destiny 100 at official rate 3.45 give 345.00, so
			// 350.00 - 345.00 = 5.00 is a profit. Destiny 102 gives 351.90 and a loss of 1.90.
			difference = pExchangeRequest.getDestinyamount().multiply(oficialRate);

			Tcurrencyid currencyid = FinancialHelper.getInstance().getTcurrencyid(
					pExchangeRequest.getDestinycurrency());
			// Both sides are rounded half up to the destiny currency's decimal count.
			difference = difference.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
			BigDecimal valor = pExchangeRequest.getOriginamount().divide(BigDecimal.ONE,
					currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
			difference = valor.subtract(difference);
			difference = difference.divide(BigDecimal.ONE, currencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);

			saveProfitOrLose(freq_venta, difference, pExchangeRequest.getDestinyaccount(), oficialRate,
					pExchangeRequest);
		}
	}

	private void saveProfitOrLose(FinancialRequest pFinancialRequest, BigDecimal pOfficialAmont, String pAccount,
			BigDecimal pOffialRate, ExchangeRequest pExchangeRequest) throws Exception {
		// Keyed by the entry's subsystem transaction exactly as given.
		ExchangeProfitLossSubsystem e = ExchangeProfitLossSubsystem.getExchangeProfitLossSubsystem(pExchangeRequest
				.getSubsystemtransaction());
		String event = e.getProfitEventCode();
		// A negative difference switches to the loss event and is negated, so the item amount is
		// never negative. A zero difference books a zero profit item.
		if (pOfficialAmont.compareTo(Constant.BD_ZERO) < 0) {
			event = e.getLossEventCode();
			pOfficialAmont = pOfficialAmont.multiply(Constant.BD_ONE_NEGATIVE);
		}
		addItem(pFinancialRequest, pOfficialAmont, pAccount, event, pOffialRate, pExchangeRequest);
		if (!pFinancialRequest.getItems().isEmpty()) {
			// The clone is processed a second time, now as the profit-or-loss transaction.
			financialTransaction.processTransaction(pFinancialRequest);
		}
	}

	private void addItem(FinancialRequest pFreq, BigDecimal pAmount, String pAccount, String pEvent,
			BigDecimal pExchangeRate, ExchangeRequest pExchangeRequest) throws Exception {

		String subsystemtransaction = pExchangeRequest.getSubsystemtransaction();
		// pFreq is the clone whose subsystem was already replaced from the buy or sell event, so
		// this fallback yields that event's subsystem, not the caller's original one.
		if (subsystemtransaction == null) {
			subsystemtransaction = pFreq.getSubsystem();
		}
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				subsystemtransaction, pEvent, pFreq.getCompany());
		// Re-points the request to the transaction mapped to the profit or loss event and drops
		// the earlier exchange items before the single item is added.
		pFreq.setSubsystem(event.getCsubsistema_transaccion());
		pFreq.setTransaction(event.getCtransaccion());
		pFreq.setVersion(event.getVersiontransaccion());
		pFreq.cleanItems();
		pFreq.setExchangeitems(null);
		ItemRequest item = new ItemRequest(event.getRubro(), pFreq.getCompany(), pAccount, Constant.BD_SUBACCOUNT, pAmount,
				officialcurrency);
		// The item carries the official rate used to value the difference.
		item.setExchangerate(pExchangeRate);
		// An accountant code on the entry requests automatic account resolution; a non-null
		// account sets the accountant flag.
		if (pExchangeRequest.getAccountantcode() != null) {
			item.setGetautomaticaccount(true);
		}
		if (pAccount != null) {
			item.setAccountantautomaticaccount(true);
		}

		pFreq.addItem(item);
	}

	/**
	 * The exchange type comes from the "exchangetype" parameter, not from the request.
	 */
	private BigDecimal getOfficialRate(Integer pCompany, String pCurrency) throws Exception {
		// This rate type is combined with the currency and the entry's account company, and the
		// applied quotation of the matching record is returned.
		String exchangetype = FinancialParameters.getInstance().getValue("exchangetype");
		Texchangecurrency texchangecurrency = FinancialHelper.getInstance().getExchangeTcurrency(pCurrency,
				exchangetype, pCompany);
		return texchangecurrency.getCotizacionaplicar();

	}
}
