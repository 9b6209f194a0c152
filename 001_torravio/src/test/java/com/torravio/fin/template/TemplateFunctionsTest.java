/*
 * Checks that template cells written as functions are evaluated when EvaluateTemplate posts a
 * message. setUp stores three NOR transactions: 5301 has a function in every cell, 5302 has a
 * credit amount that names the debit's group query, and 5303 reads the credit's percent from the
 * message. Each test posts a MAN message and reads back the Tmovement rows ordered by item code,
 * so item 1 comes before item 2.
 */
package com.torravio.fin.template;

import static com.torravio.test.TestTemplates.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TItem;
import com.torravio.general.maintenance.EvaluateTemplate;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class TemplateFunctionsTest {

	/** The rows of transaction 04-pTransaction-01: its command EvaluateTemplate and a NOR template of pItems. */
	private static String[] transaction(String pTransaction, TItem... pItems) throws Exception {
		return TestTemplates.transaction(pTransaction, TestTemplates.template("NOR", pItems), EvaluateTemplate.class);
	}

	private static Detail post(String pTransaction, String pBody) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction + "\""
				+ " version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"0\">" + pBody + "</detail>"));
	}

	private static List<?> movements(Detail pAnswer) throws Exception {
		// The error check comes before the lookup, so a failed posting shows its error code
		// instead of a NullPointerException on the missing message number.
		assertNull(pAnswer.getHeaderValue("errorMessage"), pAnswer.getHeaderValue("errorCode"));
		return TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.rubro",
				pAnswer.findFieldByName("__NUMEROMENSAJE").getValue());
	}

	/**
	 * Joins each movement's amount in the account currency as plain text, separated by spaces,
	 * e.g. "100.00 10.00" for two movements.
	 */
	private static String amounts(List<?> pMovements) {
		StringBuilder amounts = new StringBuilder();
		for (Object movement : pMovements) {
			amounts.append(((Tmovement) movement).getValormonedacuenta().toPlainString()).append(' ');
		}
		return amounts.toString().trim();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("templatefunctions");
		TestDatabase.script("/posting.sql");
		// 5301: every cell of the items is a function.
		TItem debit = item(1, "FNCTEXTO(1001)", "FNCVALOR(200.00)", "EFECTIVO", "1", "FNCCONSTANTE(DEBITO)");
		debit.setConcept("FNCLECTURAREFERENCIA(CONCEPTO)");
		// FNCREFERENCIA reads the account from the message field CTA. FNCLECTURAREFERENCIA reads
		// the amount from field VALOR of record 1 of the table with alias T.
		TItem credit = item(2, "FNCREFERENCIA(CTA)", "FNCLECTURAREFERENCIA(T.1.VALOR)", "DEPOSITO", "2",
				"FNCCONSTANTE(CREDITO)");
		credit.setPercent("FNCPORCENTAJE(81,-UNO)");
		credit.setConcept("FNCTEXTO(PAGO)");
		TestDatabase.sql(transaction("5301", debit, credit));
		// 5302: the credit takes the amount of the debit, whose group query it names.
		TItem base = item(1, "1001", "FNCCONSTANTE(CIEN)", "EFECTIVO", "1", "D");
		base.setGroupquery("BASE");
		// The test message also carries a field BASE of 999, yet the credit is expected to take
		// 100.00. So FNCREFERENCIA(BASE) is expected to resolve to the item whose group query is
		// BASE, not to the field.
		TestDatabase.sql(transaction("5302", base, item(2, "1002", "FNCREFERENCIA(BASE)", "DEPOSITO", "2", "C")));
		// 5303: the percent of the credit is read from the message.
		TItem share = item(2, "1002", "MONTO", "DEPOSITO", "2", "C");
		// Because the percent cell is a function, it has to be evaluated for each message rather
		// than fixed once.
		share.setPercent("FNCLECTURAREFERENCIA(TASA)");
		TestDatabase.sql(transaction("5303", item(1, "1001", "MONTO", "EFECTIVO", "1", "D"), share));
	}

	@Test
	public void templateFunctionsGiveTheItemCells() throws Exception {
		List<?> movements = movements(post("5301", "<field name=\"CONCEPTO\">CUOTA</field><field name=\"CTA\">1002</field>"
				+ "<table name=\"TPAGO\" alias=\"T\"><record number=\"1\"><field name=\"VALOR\">250</field></record></table>"));

		assertEquals(2, movements.size());
		Tmovement debit = (Tmovement) movements.get(0);
		Tmovement credit = (Tmovement) movements.get(1);
		assertEquals("1001 D 200.00 CUOTA", debit.getCcuenta() + " " + debit.getDebitocredito() + " "
				+ debit.getValormonedacuenta().toPlainString() + " " + debit.getCconcepto());
		assertEquals("1002 C 200.00 PAGO", credit.getCcuenta() + " " + credit.getDebitocredito() + " "
				+ credit.getValormonedacuenta().toPlainString() + " " + credit.getCconcepto());
	}

	@Test
	public void referenceTakesTheAmountOfTheItemWithThatGroupQuery() throws Exception {
		List<?> movements = movements(post("5302", "<field name=\"BASE\">999</field>"));

		// CIEN is the EnumTemplate number 100, which is posted as 100.00 by the debit and copied
		// by the credit.
		assertEquals("100.00 100.00", amounts(movements));
	}

	@Test
	public void aFunctionInThePercentIsEvaluatedForEveryMessage() throws Exception {
		// The credit is MONTO times the TASA percent: 100 at 10 gives 10.00, and 100 at 20 gives
		// 20.00. The second result shows that the first percent was not kept.
		assertEquals("100.00 10.00", amounts(movements(post("5303",
				"<field name=\"MONTO\">100</field><field name=\"TASA\">10</field>"))));
		assertEquals("100.00 20.00", amounts(movements(post("5303",
				"<field name=\"MONTO\">100</field><field name=\"TASA\">20</field>"))));
	}
}
