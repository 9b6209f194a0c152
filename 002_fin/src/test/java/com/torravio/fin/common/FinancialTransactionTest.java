/*
 * Posts financial messages against a test database and checks the outcome. setUp loads the posting
 * and sale scripts and defines template transactions 3002 and 3003. message builds a 04-3001-01
 * request from item strings, and balance reads an account's current balance. Each test posts
 * through TestDatabase and asserts the movements, the balances or the error raised.
 */
package com.torravio.fin.common;

import static com.torravio.test.TestTemplates.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class FinancialTransactionTest {

	/** Movimientos del mensaje como [transaccion, debito/credito, valor en moneda de la cuenta]. */
	private static final String MOVEMENTS = "select m.ctransaccion, m.debitocredito, m.valormonedacuenta from Tmovement m"
			+ " where m.pk.numeromensaje = :p0 order by m.pk.stransaccion";

	/**
	 * Runs once for the class, so every test shares the same database and balances. Tests
	 * therefore compare balances before and after their own posting rather than against fixed
	 * amounts.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("posting");
		TestDatabase.script("/posting.sql");
		TestDatabase.script("/sale.sql");
		// 3002 y 3003: plantillas de la forma antigua (celdas vacias, cuentas constantes C:); en 3002 cada
		// rubro toma el 12.5 % de su valor.
		TItem debit = template(item(1, "C:1001", "MONTO", "EFECTIVO", "1", "D"), "0");
		TItem credit = template(item(2, "C:1002", "MONTO", "DEPOSITO", "2", "C"), "0");
		TestDatabase.sql(TestTemplates.transaction("3003", TestTemplates.template("NOR", debit, credit)));
		// The same item objects are reused: 3003 is written first with percent 0, then both items
		// switch to 12.5 and are written again as 3002.
		debit.setPercent("12.5");
		credit.setPercent("12.5");
		TestDatabase.sql(TestTemplates.transaction("3002", TestTemplates.template("NOR", debit, credit)));
	}

	/**
	 * Sets the percent and blanks multiteller and accountingcode on the given item, then returns
	 * that same item so it can be nested in the call.
	 */
	private static TItem template(TItem pItem, String pPercent) {
		pItem.setPercent(pPercent);
		pItem.setMultiteller("");
		pItem.setAccountingcode("");
		return pItem;
	}

	/** Un mensaje de 04-3001-01 con los rubros de su tabla FINANCIERO (rubro, cuenta, valor). */
	private static Detail message(String pReverse, String pMessageidreverse, String... pItems) throws Exception {
		// The messageidreverse attribute is added only when an original id is given, so a normal
		// message carries reverse="0" and no link.
		StringBuilder xml = new StringBuilder("<detail subsystem=\"04\" transaction=\"3001\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" area=\"A1\" reverse=\""
				+ pReverse + "\"" + (pMessageidreverse == null ? "" : " messageidreverse=\"" + pMessageidreverse + "\"")
				+ "><table name=\"FINANCIERO\" alias=\"f\">");
		for (int i = 0; i < pItems.length; i++) {
			// Each item string is a rubro, an account and a value separated by single spaces. For
			// example, "1 1001 100.00" becomes RUBRO 1, CCUENTA 1001 and VALOR 100.00, always in
			// USD, with records numbered from 1.
			String[] item = pItems[i].split(" ");
			xml.append("<record number=\"").append(i + 1).append("\"><field name=\"RUBRO\">").append(item[0])
					.append("</field><field name=\"CCUENTA\">").append(item[1]).append("</field><field name=\"VALOR\">")
					.append(item[2]).append("</field><field name=\"CMONEDA\">USD</field></record>");
		}
		return TestDatabase.message(xml.append("</table></detail>").toString());
	}

	private static BigDecimal balance(String pAccount) throws Exception {
		List<?> balances = TestDatabase.list("select t.saldomonedacuenta from Tbalance t where t.pk.ccuenta = :p0"
				+ " and t.pk.fhasta = :p1", pAccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		// An account with no row at the default expiry date counts as zero, so a first posting to
		// it compares against zero.
		return balances.isEmpty() ? BigDecimal.ZERO : (BigDecimal) balances.get(0);
	}

	@Test
	public void debitAndCreditPostTwoMovementsAndMoveBothBalances() throws Exception {
		BigDecimal cash = balance("1001");
		BigDecimal deposit = balance("1002");

		String messageId = TestDatabase.post(message("0", null, "1 1001 100.00", "2 1002 100.00"));

		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.pk.stransaccion",
				messageId);
		// Movements are read in stransaccion order, so the debit of rubro 1 must come before the
		// credit of rubro 2, and each balance grows by 100.00.
		assertEquals(2, movements.size());
		assertEquals("D", ((Tmovement) movements.get(0)).getDebitocredito());
		assertEquals("C", ((Tmovement) movements.get(1)).getDebitocredito());
		assertEquals(cash.add(new BigDecimal("100.00")), balance("1001"));
		assertEquals(deposit.add(new BigDecimal("100.00")), balance("1002"));
	}

	@Test
	public void reversalPostsTheOppositeMovementsAndRestoresTheBalances() throws Exception {
		BigDecimal cash = balance("1001");
		BigDecimal deposit = balance("1002");
		String messageId = TestDatabase.post(message("0", null, "1 1001 40.00", "2 1002 40.00"));

		// The reversal sends no items, only reverse="1" and the original message id. Its two
		// movements must bring both balances back to their values before the first posting.
		String reverseId = TestDatabase.post(message("1", messageId));

		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0", reverseId);
		assertEquals(2, movements.size());
		assertEquals(cash, balance("1001"));
		assertEquals(deposit, balance("1002"));
	}

	@Test
	public void templateItemTakesAFractionalPercentOfItsAmount() throws Exception {
		Detail message = message("0", null, "1 1001 200.00", "2 1002 200.00");
		message.setHeaderValue("transaction", "3002");

		// Each rubro of 200.00 at 12.5 percent gives 200.00 × 0.125 = 25.00, posted as one debit
		// and one credit under 3002.
		assertEquals("[[3002, D, 25.00], [3002, C, 25.00]]", TestDatabase.rows(MOVEMENTS, TestDatabase.post(message, message.toFinancialTemplate())));
	}

	@Test
	public void templateSaleAboveTheOfficialRatePostsAProfit() throws Exception {
		// 75.50 USD son 15.10 EUR a 5.00; a la oficial 4.00 valen 60.40 USD: utilidad 15.10.
		Detail message = message("0", null, "1 1001 75.50", "2 1002 75.50");
		message.setHeaderValue("transaction", "3003");
		ItemRequest sale = message.toFinancialTemplate().getItems().get(0);
		sale.setOrigincurrency("USD");
		sale.setFinalcurrency("EUR");
		sale.setExchangerate(new BigDecimal("5.00"));

		// The sale's three movements, under 5002 and 5003, come before the two template movements
		// of 3003.
		assertEquals("[[5002, D, 75.50], [5002, C, 15.10], [5003, C, 15.10], [3003, D, 75.50], [3003, C, 75.50]]",
				TestDatabase.rows(MOVEMENTS, TestDatabase.post(message, message.toFinancialTemplate())));
	}

	@Test
	public void unknownItemFailsWithItsCodeAndSavesNothing() throws Exception {
		// Counting all movements before and after shows that when rubro 9 fails, none of the
		// message's movements remain, not even rubro 1's.
		long before = TestDatabase.list("from Tmovement").size();
		try {
			TestDatabase.post(message("0", null, "1 1001 10.00", "9 1002 10.00"));
			fail();
		} catch (TorravioException e) {
			assertEquals("FIN001", e.getCode());
		}
		assertEquals(before, TestDatabase.list("from Tmovement").size());
	}

	/** Con validaterol, el maximo del rol (regla 900: 100) se compara con la suma de los debitos. */
	@Test
	public void roleValidationRefusesDebitsWhoseSumExceedsTheMaximum() throws Exception {
		// The config is shared, so finally restores validaterol to false and drops the rule.
		// Debits of the first message sum 40 + 40 = 80, within the maximum of 100. The second
		// message sums 60 + 60 = 120 and must fail with FIN099.
		FinancialParameters.getConfig().setProperty("validaterol", "true");
		FinancialParameters.getConfig().setProperty("validaterol.rule", "900");
		try {
			TestDatabase.post(message("0", null, "1 1001 40.00", "3 1001 40.00", "2 1002 80.00"));
			TestDatabase.post(message("0", null, "1 1001 60.00", "3 1001 60.00", "2 1002 120.00"));
			fail();
		} catch (TorravioException e) {
			assertEquals("FIN099", e.getCode());
		} finally {
			FinancialParameters.getConfig().setProperty("validaterol", "false");
			FinancialParameters.getConfig().clearProperty("validaterol.rule");
		}
	}

	/** La cuenta del credito ya rige desde el 11: el mensaje del 10 pide la fecha contable siguiente, que no hay. */
	@Test
	public void secondAccountProcessedOnALaterDateAsksForTheNextAccountingDate() throws Exception {
		try {
			TestDatabase.post(message("0", null, "1 1001 5.00", "2 1003 5.00"));
			fail();
		} catch (TorravioException e) {
			assertTrue(e.getMessage().startsWith("FECHA CONTABLE PROXIMA NO DEFINIDA"));
		}
	}

	/** 04-3004-01 completa rubros: de los rubros de ajuste 2 y 3 solo falta el 3, que se agrega en cero. */
	@Test
	public void completeItemsAddsTheMissingAdjustItem() throws Exception {
		Detail detail = message("0", null, "1 1001 10.00", "2 1002 10.00");
		detail.setHeaderValue("transaction", "3004");
		List<?> movements = TestDatabase.list("select m.rubro from Tmovement m where m.pk.numeromensaje = :p0 order by m.rubro",
				TestDatabase.post(detail));
		// The message brings rubros 1 and 2, so reading by rubro gives 1, 2 and the added 3.
		assertEquals(Arrays.asList(1, 2, 3), movements);
	}
}
