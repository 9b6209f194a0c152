/*
 * Checks end to end, through Processor, how the ManagementTemplate command treats form messages
 * against a two-item NOR template that forces financial posting. setUp opens one database with the
 * posting script and stores two transactions: 5101 runs ManagementTemplate alone, and 5103 runs
 * EvaluateTemplate first and then ManagementTemplate. Each test sends a message whose header sets
 * the type, the reversal flag and executedBy. It then reads the answer header, or the Tmovement
 * rows stored under the answer's __NUMEROMENSAJE field.
 */
package com.torravio.fin.maintenance;

import static com.torravio.test.TestTemplates.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.general.maintenance.EvaluateTemplate;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class ManagementTemplateTest {

	/** Filas de la transaccion 04-pTransaction-01: sus comandos y su plantilla NOR de dos rubros, financiero obligatorio. */
	private static String[] transaction(String pTransaction, Class<?>... pCommands) throws Exception {
		// Both items take their amount from the message field MONTO. Both get the group query
		// TOTAL below, so a query answer adds both amounts into one TOTAL field.
		TDetail template = TestTemplates.template("NOR", item(1, "1001", "MONTO", "EFECTIVO", "1", "D"),
				item(2, "1002", "MONTO", "DEPOSITO", "2", "C"));
		template.setForcingFinancial("1");
		for (TItem item : template.getTItems()) {
			item.setGroupquery("TOTAL");
		}
		return TestTemplates.activatedTransaction(pTransaction, template, pCommands);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("management");
		TestDatabase.script("/posting.sql");
		TestDatabase.sql(transaction("5101", ManagementTemplate.class));
		TestDatabase.sql(transaction("5103", EvaluateTemplate.class, ManagementTemplate.class));
	}

	/**
	 * pHeader is pasted as it is into the detail element, so it must hold the reverse and
	 * executedBy attributes as complete, quoted XML attributes.
	 */
	private static Detail send(String pTransaction, String pType, String pHeader, String pBody) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction + "\""
				+ " version=\"01\" type=\"" + pType + "\" company=\"2\" language=\"ES\" user=\"USUARIO1\""
				+ " channel=\"OFI\" terminal=\"T01\" area=\"A1\" " + pHeader + ">" + pBody + "</detail>"));
	}

	/**
	 * Movements are found by the message number the processor adds to the answer; an answer
	 * without __NUMEROMENSAJE makes this line throw NullPointerException.
	 */
	private static List<?> movements(Detail pAnswer) throws Exception {
		return TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0",
				pAnswer.findFieldByName("__NUMEROMENSAJE").getValue());
	}

	@Test
	public void aFormMessagePostsTheTemplateItems() throws Exception {
		Detail answer = send("5101", "MAN", "reverse=\"0\" executedBy=\"FORMULARIO\"",
				"<field name=\"MONTO\">75.50</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals(2, movements(answer).size());
	}

	@Test
	public void aQueryLoadsTheItemAmountsPerGroupQuery() throws Exception {
		Detail answer = send("5101", "CON", "reverse=\"0\" executedBy=\"FORMULARIO\"",
				"<field name=\"MONTO\">75.50</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// MONTO 75.50 counted once by each of the two items gives 151.00 under TOTAL.
		assertEquals("151.00", answer.findFieldByName("TOTAL").getStringValue());
		// The test expects a query to come back without a message number.
		assertNull(answer.findFieldByName("__NUMEROMENSAJE"));
	}

	@Test
	public void aFinancialTableOrAMissingRequiredAmountIsRefused() throws Exception {
		Detail financial = send("5101", "MAN", "reverse=\"0\" executedBy=\"FORMULARIO\"",
				"<field name=\"MONTO\">75.50</field><table name=\"FINANCIERO\" alias=\"f\"><record number=\"1\">"
						+ "<field name=\"RUBRO\">1</field><field name=\"CCUENTA\">1001</field>"
						+ "<field name=\"VALOR\">75.50</field><field name=\"CMONEDA\">USD</field></record></table>");
		// With an empty body MONTO is absent, and the template is expected to refuse it with
		// FIN092. The other message brings its own FINANCIERO table and is expected to fail with
		// FIN000.
		Detail required = send("5101", "MAN", "reverse=\"0\" executedBy=\"FORMULARIO\"", "");

		assertEquals("FIN000", financial.getHeaderValue("errorCode"));
		assertEquals("FIN092", required.getHeaderValue("errorCode"));
	}

	@Test
	public void aReversalOrAMessageRunByTheWorkflowComesBackUnchanged() throws Exception {
		Detail reversal = send("5101", "MAN", "reverse=\"1\" executedBy=\"FORMULARIO\"",
				"<field name=\"MONTO\">75.50</field>");
		Detail workflow = send("5101", "MAN", "reverse=\"0\" executedBy=\"BPM\"",
				"<field name=\"MONTO\">75.50</field>");

		for (Detail answer : new Detail[] { reversal, workflow }) {
			assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
			// Neither a reversal nor a message executed by BPM is expected to get template fields,
			// so each answer keeps only the MONTO field it was sent.
			assertEquals(1, answer.getFields().size());
		}
	}

	@Test
	public void aTemplateAlreadyPostedByTheMessageIsNotPostedAgain() throws Exception {
		// In 5103 EvaluateTemplate runs before ManagementTemplate. Two movements rather than four
		// show that the template is not posted a second time for the same message.
		Detail answer = send("5103", "MAN", "reverse=\"0\" executedBy=\"FORMULARIO\"",
				"<field name=\"MONTO\">75.50</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals(2, movements(answer).size());
	}
}
