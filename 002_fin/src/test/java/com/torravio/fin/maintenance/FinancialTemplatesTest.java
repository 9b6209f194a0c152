/*
 * Covers the FinancialTemplates command. setUp registers four 04 transactions whose NOR templates
 * take account and amount from message fields or from fields of table PAGOS. Each test sends a
 * message through Processor.process and renders the answer's financial items as
 * "code:account:amount". Some tests also read TTransactionsByDay rows stored under the message id.
 * All tests share one database loaded once, so every test uses its own message id, FT1 to FT6.
 */
package com.torravio.fin.maintenance;

import static com.torravio.test.TestTemplates.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class FinancialTemplatesTest {

	/** Tabla PAGOS de dos registros: 1001 por 10 y 1002 por 20. */
	private static final String PAGOS = "<table name=\"PAGOS\" alias=\"p\">"
			+ "<record number=\"1\"><field name=\"CCUENTA\">1001</field><field name=\"VALOR\">10</field></record>"
			+ "<record number=\"2\"><field name=\"CCUENTA\">1002</field><field name=\"VALOR\">20</field></record>"
			+ "</table>";

	/** Filas de la transaccion 04-pTransaction-01: el comando FinancialTemplates y su plantilla NOR. */
	private static String[] transaction(String pTransaction, String pForcing, TItem... pItems) throws Exception {
		TDetail template = TestTemplates.template("NOR", pItems);
		// The forcing flag is "1" only for 5202. There, a message that yields no valid item is
		// expected to be answered with FIN092.
		template.setForcingFinancial(pForcing);
		return TestTemplates.activatedTransaction(pTransaction, template, FinancialTemplates.class);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("financialtemplates");
		TestDatabase.script("/posting.sql");
		// In 5201 both items take MONTO: item 1 uses the CUENTADEBITO account and item 2 the
		// CUENTACREDITO account.
		TestDatabase.sql(transaction("5201", "0", item(1, "CUENTADEBITO", "MONTO"), item(2, "CUENTACREDITO", "MONTO")));
		TestDatabase.sql(transaction("5202", "1", item(1, "CUENTADEBITO", "MONTO")));
		// In 5203 the rn expressions give item 1 once per PAGOS record. Item 2 reads VALOR from
		// record 2 only, so the expected result is "1:1001:10 1:1002:20 2:1002:20".
		TestDatabase.sql(transaction("5203", "0", item(1, "p.rn.CCUENTA", "p.rn.VALOR"),
				item(2, "p.rn.CCUENTA", "p.2.VALOR")));
		// The _recordn marker is expected to behave like rn, giving one item per record.
		TestDatabase.sql(transaction("5204", "0", item(1, "p._recordn.CCUENTA", "p._recordn.VALOR")));
	}

	private static Detail send(String pTransaction, String pId, String pReverse, String pBody) throws Exception {
		// The messageId header is set so the test can find the rows stored under it.
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction
				+ "\" version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"" + pReverse + "\" messageId=\"" + pId + "\">" + pBody
				+ "</detail>"));
	}

	private static String items(Detail pAnswer) {
		StringBuilder items = new StringBuilder();
		// Items are appended in answer order with a trailing space that trim removes. An answer
		// with no items gives "".
		for (ItemRequest item : pAnswer.toFinancialTemplate().getItems()) {
			items.append(item.getCode()).append(':').append(item.getAccount()).append(':')
					.append(item.getAmount()).append(' ');
		}
		return items.toString().trim();
	}

	@Test
	public void aMessageWithoutItemsGetsTheTemplateItems() throws Exception {
		// Expects the first TTransactionsByDay row to be account 1001 with 151.00, which is 75.50
		// from each of the two items.
		Detail answer = send("5201", "FT1", "0", "<field name=\"MONTO\">75.50</field>"
				+ "<field name=\"CUENTADEBITO\">1001</field><field name=\"CUENTACREDITO\">1002</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals("1:1001:75.50 2:1002:75.50", items(answer));
		List<?> day = TestDatabase.list("select t.ccuenta, t.valor from TTransactionsByDay t where t.pk = 'FT1'");
		assertEquals("1001", ((Object[]) day.get(0))[0]);
		assertEquals("151.00", ((Object[]) day.get(0))[1].toString());
	}

	@Test
	public void itemsOfTheMessageOrAReversalGetNoTemplateItems() throws Exception {
		// FT2 carries its own FINANCIERO item 7 and keeps only that item. FT3 is a reversal and
		// gets no items. Neither is expected to write TTransactionsByDay rows.
		Detail own = send("5201", "FT2", "0", "<field name=\"MONTO\">75.50</field>"
				+ "<field name=\"CUENTADEBITO\">1001</field><field name=\"CUENTACREDITO\">1002</field>"
				+ "<table name=\"FINANCIERO\" alias=\"f\"><record number=\"1\"><field name=\"RUBRO\">7</field>"
				+ "<field name=\"CCUENTA\">1002</field><field name=\"VALOR\">3</field></record></table>");
		Detail reverse = send("5201", "FT3", "1", "<field name=\"MONTO\">75.50</field>"
				+ "<field name=\"CUENTADEBITO\">1001</field><field name=\"CUENTACREDITO\">1002</field>");

		assertNull(own.getHeaderValue("errorCode"));
		assertEquals("7:1002:3", items(own));
		assertNull(reverse.getHeaderValue("errorCode"));
		assertEquals("", items(reverse));
		assertEquals(0, TestDatabase.list("from TTransactionsByDay t where t.pk in ('FT2', 'FT3')").size());
	}

	@Test
	public void forcedTemplateWithoutAValidItemIsRejected() throws Exception {
		// A MONTO of 0 gives no valid item, and 5202 forces one, hence FIN092.
		Detail answer = send("5202", "FT4", "0", "<field name=\"MONTO\">0</field>"
				+ "<field name=\"CUENTADEBITO\">1001</field>");

		assertEquals("FIN092", answer.getHeaderValue("errorCode"));
	}

	@Test
	public void tableAmountsGiveAnItemPerRecordOrForTheNamedRecord() throws Exception {
		// Record 1 yields account 1001 for 10, and record 2 yields 1002 for 20, once for each item
		// code that reads it.
		Detail answer = send("5203", "FT5", "0", PAGOS);

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals("1:1001:10 1:1002:20 2:1002:20", items(answer));
	}

	@Test
	public void theLongRecordMarkerGivesAnItemPerRecord() throws Exception {
		Detail answer = send("5204", "FT6", "0", PAGOS);

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals("1:1001:10 1:1002:20", items(answer));
	}
}
