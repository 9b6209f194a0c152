/*
 * Checks the EvaluateTemplate command on four NOR transactions, each posted with MONTO 75.50. They
 * are a plain cash-to-deposit pair, a decimal-adjusting template whose debit category has balance
 * type ACC, one whose capital item is not the last, and a currency sale at a rate above the
 * official one. setUp loads the posting script and the sale script, then adds the INTERES category
 * before 5002 is stored. post() sends the same body to every transaction, so only the stored
 * template differs between tests.
 */
package com.torravio.general.maintenance;

import static com.torravio.test.TestTemplates.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class EvaluateTemplateTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("evaluate");
		TestDatabase.script("/posting.sql");
		TestDatabase.script("/sale.sql");
		TestDatabase.sql(TestTemplates.transaction("5001", TestTemplates.template("NOR",
				item(1, "1001", "MONTO", "EFECTIVO", "1", "D"), item(2, "1002", "MONTO", "DEPOSITO", "2", "C")),
				EvaluateTemplate.class));
		// 5002: la plantilla ajusta decimales y su debito es de una categoria ACC (devengo).
		TDetail accrual = TestTemplates.template("NOR", item(1, "1001", "MONTO", "INTERES", "1", "D"),
				item(2, "1002", "MONTO", "DEPOSITO", "2", "C"));
		accrual.setFixAdjustRound("1");
		// INTERES is defined for company 2 with balance type ACC before any template that uses it
		// is posted. 5003 uses the same category for its credit item.
		TestDatabase.sql("INSERT INTO TCATEGORYDETAIL (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, CTIPOSALDOCATEGORIA,"
				+ " ACTUALIZASALDOENLINEA, CODIGOCONTABLE, PROVISIONA, USACACHE) VALUES ('INTERES', '1', 2, 'ACC', '1', '1101', '0', '0')");
		TestDatabase.sql(TestTemplates.transaction("5002", accrual, EvaluateTemplate.class));
		// 5003: el rubro de capital (SAL) no es el ultimo.
		TestDatabase.sql(TestTemplates.transaction("5003", TestTemplates.template("NOR",
				item(1, "1001", "MONTO", "EFECTIVO", "1", "D"), item(2, "1002", "MONTO", "INTERES", "1", "C")),
				EvaluateTemplate.class));
		// 5010: venta de EUR a 5.00 (la oficial es 4.00, sale.sql).
		TItem sale = item(1, "1001", "MONTO", "EFECTIVO", "1", "D");
		sale.setOrigincurrency("FNCTEXTO(USD)");
		sale.setFinalcurrency("FNCTEXTO(EUR)");
		sale.setRate("FNCVALOR(5.00)");
		TestDatabase.sql(TestTemplates.transaction("5010", TestTemplates.template("NOR", sale,
				item(2, "1002", "MONTO", "DEPOSITO", "2", "C")), EvaluateTemplate.class));
	}

	private static Detail post(String pTransaction) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction + "\""
				+ " version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"0\"><field name=\"MONTO\">75.50</field></detail>"));
	}

	@Test
	public void templateItemsArePostedFromTheMessageFields() throws Exception {
		Detail answer = post("5001");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0",
				answer.findFieldByName("__NUMEROMENSAJE").getValue());
		assertEquals(2, movements.size());
		// Both items post MONTO unchanged, so either movement carries 75.50.
		assertEquals("75.50", ((Tmovement) movements.get(0)).getValormonedacuenta().toPlainString());
	}

	@Test
	public void adjustedTemplateWithOnlyAnAccrualDebitIsPosted() throws Exception {
		Detail answer = post("5002");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals(2, TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0",
				answer.findFieldByName("__NUMEROMENSAJE").getValue()).size());
	}

	@Test
	public void aCapitalItemBeforeTheLastKeepsTheProvisionCalculation() throws Exception {
		Detail answer = post("5003");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// The flag is read from the answer converted back into a financial request. It is expected
		// to stay on when the capital item is not last.
		assertTrue(answer.toFinancialTemplate().isCalculateprovision());
	}

	@Test
	public void aSaleAboveTheOfficialRatePostsAProfit() throws Exception {
		// 75.50 USD son 15.10 EUR a 5.00; a la oficial valen 60.40 USD: utilidad 15.10.
		Detail answer = post("5010");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// Filtering on subsystem 03 leaves out the template's own movements. The expected rows are
		// a 75.50 debit and a 15.10 credit under 5002, plus the 15.10 profit credit under 5003.
		assertEquals("[[5002, D, 75.50], [5002, C, 15.10], [5003, C, 15.10]]", TestDatabase.rows("select m.ctransaccion,"
				+ " m.debitocredito, m.valormonedacuenta from Tmovement m where m.pk.numeromensaje = :p0"
				+ " and m.csubsistema_transaccion = '03' order by m.pk.stransaccion",
				answer.findFieldByName("__NUMEROMENSAJE").getValue()));
	}
}
