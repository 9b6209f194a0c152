package com.torravio.fin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.test.TestDatabase;

public class FinancialTransactionTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("posting");
		TestDatabase.script("/posting.sql");
	}

	/** Un mensaje de 04-3001-01 con los rubros de su tabla FINANCIERO (rubro, cuenta, valor). */
	private static Detail message(String pReverse, String pMessageidreverse, String... pItems) throws Exception {
		StringBuilder xml = new StringBuilder("<detail subsystem=\"04\" transaction=\"3001\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" area=\"A1\" reverse=\""
				+ pReverse + "\"" + (pMessageidreverse == null ? "" : " messageidreverse=\"" + pMessageidreverse + "\"")
				+ "><table name=\"FINANCIERO\" alias=\"f\">");
		for (int i = 0; i < pItems.length; i++) {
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
		return balances.isEmpty() ? BigDecimal.ZERO : (BigDecimal) balances.get(0);
	}

	@Test
	public void debitAndCreditPostTwoMovementsAndMoveBothBalances() throws Exception {
		BigDecimal cash = balance("1001");
		BigDecimal deposit = balance("1002");

		String messageId = TestDatabase.post(message("0", null, "1 1001 100.00", "2 1002 100.00"));

		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.pk.stransaccion",
				messageId);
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

		String reverseId = TestDatabase.post(message("1", messageId));

		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0", reverseId);
		assertEquals(2, movements.size());
		assertEquals(cash, balance("1001"));
		assertEquals(deposit, balance("1002"));
	}

	@Test
	public void unknownItemFailsWithItsCodeAndSavesNothing() throws Exception {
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
}
