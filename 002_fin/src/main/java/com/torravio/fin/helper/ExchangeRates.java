package com.torravio.fin.helper;

import com.torravio.common.RequestData;

import java.math.BigDecimal;

/**
 * Cotizaciones para pasar un valor de una moneda a otra a traves de la moneda oficial:
 * valor destino = valor origen * cotizacion de compra / cotizacion de venta. La compra es la
 * cotizacion de la moneda origen y la venta la de la moneda destino; la de la moneda oficial es 1.
 */
public class ExchangeRates {

	/**
	 * Both quotes start at 1, the factor for the official currency, so a value in the official
	 * currency passes through unchanged.
	 */
	private BigDecimal buyQuote = BigDecimal.ONE;

	private BigDecimal sellQuote = BigDecimal.ONE;

	/**
	 * @param pValue valor a convertir (en la moneda origen)
	 * @param pDestinyCurrency moneda a la que se convierte
	 * @param pOriginCurrency moneda del valor
	 * @param pOriginDestiny "O" si la moneda origen es extranjera, "D" si lo es solo la destino;
	 *            ambas cotizaciones se toman contra la moneda oficial, asi que el calculo es el
	 *            mismo en los dos sentidos
	 * @param pExchangetype tipo de cambio de la cotizacion
	 * @param pDecimals decimales de las cotizaciones
	 */
	public ExchangeRates(BigDecimal pValue, String pDestinyCurrency, String pOriginCurrency, String pOriginDestiny,
			String pExchangetype, Integer pDecimals) throws Exception {
		// Each quote is taken against the official currency, so a cross conversion needs two
		// lookups. Example: buy 3.50 and sell 1.25 turn 100 into 100 * 3.50 / 1.25 = 280.
		String localCurrency = FinancialParameters.getConfig().getString("localCurrency");
		Integer company = obtainCompany();
		this.buyQuote = obtainQuote(pOriginCurrency, localCurrency, pExchangetype, company, pDecimals);
		this.sellQuote = obtainQuote(pDestinyCurrency, localCurrency, pExchangetype, company, pDecimals);
	}

	/**
	 * Cotizacion a aplicar de la moneda, redondeada (HALF_UP) a los decimales pedidos; 1 para la
	 * moneda oficial.
	 */
	private BigDecimal obtainQuote(String pCurrency, String pLocalCurrency, String pExchangetype, Integer pCompany,
			Integer pDecimals) throws Exception {
		// The official currency never needs a lookup, which keeps its factor exactly 1. A null
		// currency code throws here.
		if (pCurrency.compareTo(pLocalCurrency) == 0) {
			return BigDecimal.ONE;
		}
		BigDecimal quote = FinancialHelper.getInstance().getExchangeTcurrency(pCurrency, pExchangetype, pCompany)
				.getCotizacionaplicar();
		// Without decimals the quote keeps the scale it was read with. With 2 decimals, 3.4567
		// becomes 3.46 and 3.455 becomes 3.46.
		if (pDecimals != null) {
			quote = quote.setScale(pDecimals.intValue(), BigDecimal.ROUND_HALF_UP);
		}
		return quote;
	}

	/**
	 * Compania de la transaccion financiera en curso o, fuera de ella, la del mensaje.
	 */
	private Integer obtainCompany() {
		// Inside a financial transaction, the company of its request takes precedence over the
		// company of the message detail.
		TransactionData data = TransactionHelper.getTransactionData();
		if (data != null && data.getFinancialTransaction() != null) {
			return data.getFinancialTransaction().getFinancialRequest().getCompany();
		}
		return RequestData.getDetail().getCompany();
	}

	public BigDecimal getBuyQuote() {
		return buyQuote;
	}

	public BigDecimal getSellQuote() {
		return sellQuote;
	}
}
