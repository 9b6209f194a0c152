package com.torravio.fin.exchange;

import com.torravio.fin.helper.FinancialParameters;

import org.apache.commons.configuration.Configuration;

/**
 * Eventos de compra y de venta de divisas de un subsistema (el evento da la transaccion y el rubro
 * en Tsubsystemtransactionevent). Los codigos son parametros financieros:
 * exchange.event.buy.SUBSISTEMA y exchange.event.sell.SUBSISTEMA.
 */
public class ExchangeSubsystem {

	private static final String BUY_KEY = "exchange.event.buy.";

	private static final String SELL_KEY = "exchange.event.sell.";

	private final String subsystemCode;

	private final String buyEventCode;

	private final String sellEventCode;

	private ExchangeSubsystem(String pSubsystemCode, String pBuyEventCode, String pSellEventCode) {
		this.subsystemCode = pSubsystemCode;
		this.buyEventCode = pBuyEventCode;
		this.sellEventCode = pSellEventCode;
	}

	/**
	 * Eventos del subsistema; null si el subsistema es null o no tiene ninguno configurado.
	 */
	public static ExchangeSubsystem getExchangeSubsystem(String pSubsystem) {
		if (pSubsystem == null) {
			return null;
		}
		Configuration config = FinancialParameters.getConfig();
		String buy = config.getString(BUY_KEY + pSubsystem);
		String sell = config.getString(SELL_KEY + pSubsystem);
		// Null only when both codes are missing; with one alone, the other getter returns null.
		if (buy == null && sell == null) {
			return null;
		}
		// Keeps the subsystem code as asked, untrimmed, together with its events.
		return new ExchangeSubsystem(pSubsystem, buy, sell);
	}

	public String getSubsystemCode() {
		return subsystemCode;
	}

	public String getBuyEventCode() {
		return buyEventCode;
	}

	public String getSellEventCode() {
		return sellEventCode;
	}
}
