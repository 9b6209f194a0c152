/*
 * Covers exchange posting between currencies at till account 3001. Each test builds
 * ExchangeRequests and posts them together in one 03-3100-01 message. It then compares that
 * message's Tmovement rows, flattened to strings, with the expected list. The purchase test also
 * posts a reversal and checks that the current official balances of 3001 are back to where they
 * started. The database is opened and loaded once for the class, so rows left by one test remain
 * for the next.
 */
package com.torravio.fin.exchange;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.test.TestDatabase;

public class ExchangeTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// The database must be open before the script runs against it.
		TestDatabase.open("exchange");
		TestDatabase.script("/exchange.sql");
	}

	/** Cambio en la caja 3001 de caja (03), con la cotizacion de compra 1.245 y la de venta 1.06 (la oficial es 1.3725). */
	private static ExchangeRequest exchange(String pOrigincurrency, String pOriginamount, String pDestinycurrency,
			String pDestinyamount) {
		ExchangeRequest request = new ExchangeRequest();
		request.setOrigincurrency(pOrigincurrency);
		// new BigDecimal(String) keeps the scale as written, so "124.50" stays 124.50, the form
		// the expected movement strings print.
		request.setOriginamount(new BigDecimal(pOriginamount));
		request.setOriginaccount("3001");
		request.setDestinycurrency(pDestinycurrency);
		request.setDestinyamount(new BigDecimal(pDestinyamount));
		request.setDestinyaccount("3001");
		// In the tests, the purchase (EUR as origin) posts at 1.245 and the sale (EUR as destiny)
		// posts at 1.06.
		request.setBuyrate(new BigDecimal("1.245"));
		request.setSalerate(new BigDecimal("1.06"));
		request.setAccountcompany(2);
		request.setSubsystemtransaction("03");
		return request;
	}

	/**
	 * Contabiliza un mensaje de 03-3100-01 sin rubros propios con los cambios dados, o el reverso del
	 * mensaje pMessageidreverse; devuelve su numero de mensaje.
	 */
	private static String post(String pMessageidreverse, ExchangeRequest... pExchanges) throws Exception {
		// A null pMessageidreverse gives reverse="0". Any other value gives reverse="1" with
		// messageidreverse, which makes the post reverse that earlier message.
		Detail detail = TestDatabase.message("<detail subsystem=\"03\" transaction=\"3100\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" area=\"A1\""
				+ (pMessageidreverse == null ? " reverse=\"0\"" : " reverse=\"1\" messageidreverse=\"" + pMessageidreverse + "\"")
				+ "/>");
		return TestDatabase.post(detail, pExchanges);
	}

	/** Movimientos del mensaje como "transaccion rubro D/C moneda valor-cuenta valor-oficial cotizacion". */
	private static List<String> movements(String pMessageId) throws Exception {
		List<String> movements = new ArrayList<String>();
		// Ordering by stransaccion keeps the list in posting sequence, so it can be compared with
		// assertEquals.
		for (Object row : TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.pk.stransaccion",
				pMessageId)) {
			Tmovement m = (Tmovement) row;
			// stripTrailingZeros().toPlainString() prints the rate regardless of its stored scale:
			// 1.2450 prints as 1.245 and 1.0000 as 1.
			movements.add(m.getCtransaccion() + " " + m.getRubro() + " " + m.getDebitocredito() + " " + m.getCmoneda_cuenta()
					+ " " + m.getValormonedacuenta() + " " + m.getValormonedaoficial() + " " + m.getCotizacion().stripTrailingZeros().toPlainString());
		}
		return movements;
	}

	/** Saldos vigentes en moneda oficial de la caja 3001, por categoria. */
	private static Map<Object, BigDecimal> officialBalances() throws Exception {
		Map<Object, BigDecimal> balances = new HashMap<Object, BigDecimal>();
		// Only rows whose fhasta equals DEFAULT_EXPIRY_DATE are current, and each category maps to
		// its official-currency balance.
		for (Object row : TestDatabase.list("select t.pk.categoria, t.saldomonedaoficial from Tbalance t"
				+ " where t.pk.ccuenta = '3001' and t.pk.fhasta = :p0", ApplicationDates.DEFAULT_EXPIRY_DATE)) {
			balances.put(((Object[]) row)[0], (BigDecimal) ((Object[]) row)[1]);
		}
		return balances;
	}

	@Test
	public void purchaseOfEurosPostsAtTheWholeBuyRateWithTheProfitAndItsReversalRestoresTheOfficialBalances()
			throws Exception {
		// 100 EUR comprados a 1.245 (124.50 USD); a la oficial 1.3725 valen 137.25: utilidad 12.75.
		Map<Object, BigDecimal> before = officialBalances();
		// 100 EUR at 1.245 gives a 124.50 USD credit and a 100 EUR debit worth 124.50. At 1.3725
		// the EUR is worth 137.25, so 137.25 - 124.50 = 12.75 goes to 5003.
		String messageId = post(null, exchange("EUR", "100.00", "USD", "124.50"));
		assertEquals(Arrays.asList("5001 1 C USD 124.50 124.50 1", "5001 2 D EUR 100.00 124.50 1.245",
				"5003 1 C USD 12.75 12.75 1"), movements(messageId));

		// Posting with the message number and no exchanges reverses the purchase.
		post(messageId);
		Map<Object, BigDecimal> after = officialBalances();
		for (Object category : after.keySet()) {
			// A category that first appears after posting counts as zero before, so the reversal
			// must bring it back to zero. compareTo ignores scale, so 0.00 equals 0.
			BigDecimal start = before.containsKey(category) ? before.get(category) : BigDecimal.ZERO;
			assertEquals(category + " " + after.get(category), 0, start.compareTo(after.get(category)));
		}
	}

	/**
	 * The 50 EUR to 50 EUR request posts nothing, so only the sale's three rows are expected. 100
	 * EUR at 1.06 gives 106.00 USD, and the loss 137.25 - 106.00 = 31.25 is posted in 5004.
	 */
	@Test
	public void saleOfEurosPostsAtTheSaleRateWithTheLossAndASameCurrencyItemPostsNothing() throws Exception {
		// 100 EUR vendidos a 1.06 (106.00 USD); a la oficial 1.3725 valen 137.25: perdida 31.25.
		assertEquals(Arrays.asList("5002 2 C EUR 100.00 106.00 1.06", "5002 1 D USD 106.00 106.00 1",
				"5004 1 D USD 31.25 31.25 1"),
				movements(post(null, exchange("EUR", "50.00", "EUR", "50.00"), exchange("USD", "106.00", "EUR", "100.00"))));
	}
}
