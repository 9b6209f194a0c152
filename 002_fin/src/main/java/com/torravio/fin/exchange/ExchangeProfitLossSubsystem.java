package com.torravio.fin.exchange;

import com.torravio.fin.helper.FinancialParameters;

import org.apache.commons.configuration.Configuration;

/**
 * Eventos de utilidad y de perdida en cambio de un subsistema (el evento da la transaccion y el
 * rubro en Tsubsystemtransactionevent). Los codigos son parametros financieros:
 * exchange.event.profit.SUBSISTEMA y exchange.event.loss.SUBSISTEMA.
 */
public class ExchangeProfitLossSubsystem {

	private static final String PROFIT_KEY = "exchange.event.profit.";

	private static final String LOSS_KEY = "exchange.event.loss.";

	private final String profitEventCode;

	private final String lossEventCode;

	private ExchangeProfitLossSubsystem(String pProfitEventCode, String pLossEventCode) {
		this.profitEventCode = pProfitEventCode;
		this.lossEventCode = pLossEventCode;
	}

	/**
	 * Eventos del subsistema; null si el subsistema es null o no tiene ninguno configurado.
	 */
	public static ExchangeProfitLossSubsystem getExchangeProfitLossSubsystem(String pSubsystem) {
		if (pSubsystem == null) {
			return null;
		}
		Configuration config = FinancialParameters.getConfig();
		String profit = config.getString(PROFIT_KEY + pSubsystem);
		String loss = config.getString(LOSS_KEY + pSubsystem);
		// Either code alone is enough; the getter for the missing one then returns null.
		if (profit == null && loss == null) {
			return null;
		}
		// Built only here, after at least one of the codes was found.
		return new ExchangeProfitLossSubsystem(profit, loss);
	}

	public String getProfitEventCode() {
		return profitEventCode;
	}

	public String getLossEventCode() {
		return lossEventCode;
	}
}
