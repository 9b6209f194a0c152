package com.torravio.fin.exchange;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.test.TestDatabase;

public class ExchangeTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("exchange");
		TestDatabase.script("/exchange.sql");
	}

	/** Cambio en la caja 3001 de caja (03), con la cotizacion de compra 1.05 y la de venta 1.06 (la oficial es 1.08). */
	private static ExchangeRequest exchange(String pOrigincurrency, String pOriginamount, String pDestinycurrency,
			String pDestinyamount) {
		ExchangeRequest request = new ExchangeRequest();
		request.setOrigincurrency(pOrigincurrency);
		request.setOriginamount(new BigDecimal(pOriginamount));
		request.setOriginaccount("3001");
		request.setDestinycurrency(pDestinycurrency);
		request.setDestinyamount(new BigDecimal(pDestinyamount));
		request.setDestinyaccount("3001");
		request.setBuyrate(new BigDecimal("1.05"));
		request.setSalerate(new BigDecimal("1.06"));
		request.setAccountcompany(2);
		request.setSubsystemtransaction("03");
		return request;
	}

	/**
	 * Contabiliza un mensaje de 03-3100-01 sin rubros propios con los cambios dados; devuelve sus
	 * movimientos como "transaccion rubro D/C moneda valor-cuenta valor-oficial".
	 */
	private static List<String> post(ExchangeRequest... pExchanges) throws Exception {
		Detail detail = TestDatabase.message("<detail subsystem=\"03\" transaction=\"3100\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" area=\"A1\" reverse=\"0\"/>");
		Helper.setSession(HbSession.getInstance().openSession());
		RequestData.setDetail(detail);
		String messageId;
		try {
			Helper.beginTransaction();
			FinancialRequest request = detail.toFinancialRequest();
			request.getExchangeitems().addAll(Arrays.asList(pExchanges));
			messageId = new FinancialTransaction(request).getMessagenumber();
			Helper.commitTransaction();
		} catch (Exception e) {
			Helper.rollbackTransaction();
			throw e;
		} finally {
			Helper.closeSession();
			RequestData.setDetail(null);
			TransactionHelper.clean();
		}
		List<String> movements = new ArrayList<String>();
		for (Object row : TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.pk.stransaccion",
				messageId)) {
			Tmovement m = (Tmovement) row;
			movements.add(m.getCtransaccion() + " " + m.getRubro() + " " + m.getDebitocredito() + " " + m.getCmoneda_cuenta()
					+ " " + m.getValormonedacuenta() + " " + m.getValormonedaoficial());
		}
		return movements;
	}

	@Test
	public void purchaseOfEurosPostsBothLegsAtTheBuyRateAndTheProfitAgainstTheOfficialRate() throws Exception {
		// 100 EUR comprados a 1.05 (105.00 USD); a la oficial 1.08 valen 108.00: utilidad 3.00.
		assertEquals(Arrays.asList("5001 1 C USD 105.00 105.00", "5001 2 D EUR 100.00 105.00", "5003 1 C USD 3.00 3.00"),
				post(exchange("EUR", "100.00", "USD", "105.00")));
	}

	@Test
	public void saleOfEurosPostsAtTheSaleRateWithTheLossAndASameCurrencyItemPostsNothing() throws Exception {
		// 100 EUR vendidos a 1.06 (106.00 USD); a la oficial 1.08 valen 108.00: perdida 2.00.
		assertEquals(Arrays.asList("5002 2 C EUR 100.00 106.00", "5002 1 D USD 106.00 106.00", "5004 1 D USD 2.00 2.00"),
				post(exchange("EUR", "50.00", "EUR", "50.00"), exchange("USD", "106.00", "EUR", "100.00")));
	}
}
