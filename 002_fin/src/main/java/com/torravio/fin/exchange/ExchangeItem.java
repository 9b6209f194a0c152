/*
 * Fills a financial request with the two items of one currency exchange: one in the local currency
 * and one in the foreign currency. The constructor fixes the local currency plus the subsystem and
 * event. Each add method first re-points the request to the transaction mapped to that event and
 * clears its items. It then converts the amount with the given rate, rounds it to the foreign
 * currency's decimals and recomputes the rate from the rounded figures to seven decimals. The
 * rates and currency record live in fields that each call overwrites.
 */
package com.torravio.fin.exchange;

import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;

import java.math.BigDecimal;

public class ExchangeItem {

	/**
	 * Buy rate: after addIBuytem, the effective rate of the foreign item; after addISelltem, 1 for
	 * the local item.
	 */
	private BigDecimal cotizacion_compra;

	/**
	 * Sell rate: 1 for the local item in a purchase, the effective rate of the foreign item in a
	 * sale.
	 */
	private BigDecimal cotizacion_venta;

	private String official_currency_code;

	/**
	 * Currency record of the latest call's foreign currency, supplying its decimal count.
	 */
	private Tcurrencyid tcurrencyid;

	private String subsystemEvent;

	private String subsystem;

	public ExchangeItem(String pOfficla_currency_code, String pSubsystem, String pSubsystemEvent) throws Exception {
		this.official_currency_code = pOfficla_currency_code;
		this.subsystemEvent = pSubsystemEvent;
		this.subsystem = pSubsystem;
	}

	public BigDecimal addIBuytem(FinancialRequest pFinancialRequest, String pExchangetype, String pBuyCurrency,
			BigDecimal pAmount, BigDecimal pBuyrate, String pAccount) throws Exception {
		tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(pBuyCurrency);
		cotizacion_compra = pBuyrate;
		cotizacion_venta = Constant.BD_ONE;
		BigDecimal official_value = pAmount.multiply(cotizacion_compra);
		// Example: amount 3 at rate 3.333 gives 9.999, which rounds with two decimals to 10.00,
		// and the effective rate becomes 10.00 / 3 = 3.3333333. A zero amount makes that division
		// throw ArithmeticException.
		official_value = official_value.divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
		// Effective buy rate after rounding the official value
		cotizacion_compra = official_value.divide(pAmount, 7, BigDecimal.ROUND_HALF_UP);
		// Must run before the items are added, since it clears the request's items.
		chageTransaction(pFinancialRequest);
		ItemRequest itemd = new ItemRequest(1, pFinancialRequest.getCompany(), pAccount, Constant.BD_SUBACCOUNT, official_value,
				official_currency_code);
		// Local item, valued at rate 1, with the rounded local value as its origin amount.
		itemd.setOrigincurrency(this.official_currency_code);
		itemd.setOriginammount(official_value);
		itemd.setExchangerate(cotizacion_venta);
		itemd.setExchange(true);
		itemd.setExchangetype(pExchangetype);
		pFinancialRequest.addItem(itemd);

		// The foreign item carries the effective rate rather than the requested one.
		ItemRequest itemc = new ItemRequest(2, pFinancialRequest.getCompany(), pAccount, Constant.BD_SUBACCOUNT, pAmount, pBuyCurrency);
		itemc.setOrigincurrency(pBuyCurrency);
		itemc.setOriginammount(pAmount);
		itemc.setExchangerate(cotizacion_compra);
		itemc.setExchange(true);
		itemc.setExchangetype(pExchangetype);

		pFinancialRequest.addItem(itemc);
		return official_value;
	}

	public BigDecimal addISelltem(FinancialRequest pFinancialRequest, String pExchangetype, String pSellCurrency,
			BigDecimal pOfficialAmount, BigDecimal pSellrate, String pAccount) throws Exception {
		tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(pSellCurrency);
		cotizacion_compra = Constant.BD_ONE;
		cotizacion_venta = pSellrate;
		// Example: 10.00 local at sell rate 3.333 gives 3.0003..., which rounds with two decimals
		// to 3.00, and the effective rate becomes 10.00 / 3.00 = 3.3333333. A zero rate, or a
		// foreign amount rounding to zero, throws ArithmeticException.
		BigDecimal account_value = pOfficialAmount.divide(cotizacion_venta, tcurrencyid.getNumerodecimales().intValue(),
				BigDecimal.ROUND_HALF_UP);
		// Effective sell rate after rounding the foreign amount
		cotizacion_venta = pOfficialAmount.divide(account_value, 7, BigDecimal.ROUND_HALF_UP);
		chageTransaction(pFinancialRequest);
		// Here the foreign item, code 2, is added first and the local item, code 1, second: the
		// reverse order of addIBuytem.
		ItemRequest itemd = new ItemRequest(2, pFinancialRequest.getCompany(), pAccount, Constant.BD_SUBACCOUNT, account_value, pSellCurrency);
		itemd.setOrigincurrency(pSellCurrency);
		itemd.setExchangerate(cotizacion_venta);
		itemd.setOriginammount(account_value);
		itemd.setExchange(true);
		itemd.setExchangetype(pExchangetype);
		pFinancialRequest.addItem(itemd);

		ItemRequest itemc = new ItemRequest(1, pFinancialRequest.getCompany(), pAccount, Constant.BD_SUBACCOUNT, pOfficialAmount,
				official_currency_code);
		itemc.setExchangerate(cotizacion_compra);
		itemc.setOriginammount(pOfficialAmount);
		itemc.setExchange(true);
		itemc.setExchangetype(pExchangetype);
		pFinancialRequest.addItem(itemc);
		return account_value;
	}

	private void chageTransaction(FinancialRequest pFinancialRequest) throws Exception {
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				this.subsystem, this.subsystemEvent, pFinancialRequest.getCompany());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		pFinancialRequest.cleanItems();
	}

}
