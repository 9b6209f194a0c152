/*
 * Checks ObtainAmountTemplate, which answers a query message with one field per group query,
 * holding the sum of the amounts of that query's items. 5111 is a NOR template with two group
 * queries. 5112 is a GRP template whose reference TIPO picks the group. In 5113 the second item
 * has a query amount for use when its amount field is missing. The last test calls
 * TemplateUtil.addItemTemplate directly, so it sets up the session and request detail itself and
 * clears both afterwards.
 */
package com.torravio.general.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.template.TemplateUtil;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class ObtainAmountTemplateTest {

	private static TItem item(int pCode, String pAmount, String pGroupquery, String pGroup) {
		// Every item posts cash account 1001 as a debit; only the amount field, the group query
		// and the group vary.
		TItem item = TestTemplates.item(pCode, "1001", pAmount, "EFECTIVO", "1", "D");
		item.setGroupquery(pGroupquery);
		item.setGroup(pGroup);
		return item;
	}

	/** Filas de la transaccion 04-pTransaction-01: el comando ObtainAmountTemplate y la plantilla. */
	private static void transaction(String pTransaction, TDetail pTemplate) throws Exception {
		TestDatabase.sql(TestTemplates.transaction(pTransaction, pTemplate, ObtainAmountTemplate.class));
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("amount");
		TestDatabase.script("/posting.sql");
		// Item 4 has no group query, so its MONTO2 goes into no total.
		transaction("5111", TestTemplates.template("NOR", item(1, "MONTO1", "TOTALA", null),
				item(2, "MONTO2", "TOTALA", null), item(3, "MONTO1", "TOTALB", null), item(4, "MONTO2", null, null)));
		TDetail groups = TestTemplates.template("GRP", item(1, "MONTO1", "TOTAL", "A"), item(2, "MONTO2", "TOTAL", "B"),
				item(3, "MONTO1", null, "B"));
		groups.setReferencedetail("TIPO");
		transaction("5112", groups);
		TDetail query = TestTemplates.template("NOR", item(1, "MONTO1", "TOTAL", null), item(2, "SALDO", "TOTAL", null));
		query.getTItems().get(1).setQueryamount("FNCVALOR(2.00)");
		transaction("5113", query);
	}

	private static Detail ask(String pTransaction, String pFields) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction + "\""
				+ " version=\"01\" type=\"CON\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"0\">" + pFields + "</detail>"));
	}

	@Test
	public void answersPerGroupQueryTheSumOfItsItems() throws Exception {
		Detail answer = ask("5111", "<field name=\"MONTO1\">10.25</field><field name=\"MONTO2\">4.50</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// TOTALA = MONTO1 + MONTO2 = 10.25 + 4.50 = 14.75. TOTALB has only item 3, so it is MONTO1
		// = 10.25.
		assertEquals("14.75", answer.findFieldByName("TOTALA").getStringValue());
		assertEquals("10.25", answer.findFieldByName("TOTALB").getStringValue());
	}

	@Test
	public void inGroupModeOnlyTheItemsOfTheMessagesGroupAreSummed() throws Exception {
		Detail answer = ask("5112", "<field name=\"TIPO\">B</field><field name=\"MONTO1\">10.25</field>"
				+ "<field name=\"MONTO2\">4.50</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// With TIPO B, only items 2 and 3 belong to the group, and only item 2 has a group query,
		// so TOTAL is MONTO2, 4.50. The four fields are the three that were sent plus TOTAL.
		assertEquals("4.50", answer.findFieldByName("TOTAL").getStringValue());
		assertEquals(4, answer.getFields().size());
	}

	@Test
	public void anItemWhoseAmountIsMissingAddsItsQueryAmount() throws Exception {
		Detail answer = ask("5113", "<field name=\"MONTO1\">10.25</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// SALDO is not sent, so item 2 adds its query amount 2.00 to MONTO1: 10.25 + 2.00 = 12.25.
		assertEquals("12.25", answer.findFieldByName("TOTAL").getStringValue());
	}

	@Test
	public void withInputParametersAnItemWhoseAmountIsMissingTakesItsQueryAmount() throws Exception {
		Detail detail = TestDatabase.message("<detail subsystem=\"04\" transaction=\"5113\" version=\"01\" type=\"CON\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" reverse=\"0\"/>");
		FinancialRequest request = detail.toFinancialTemplate();
		// The session opened here is closed in the finally block, and the detail is cleared there
		// too, so a failing call leaves neither behind for the other tests.
		Helper.setSession(HbSession.getInstance().openSession());
		RequestData.setDetail(detail);
		try {
			// The parameter map gives MONTO1 but not SALDO, which is the amount field of the
			// second item.
			TemplateUtil.getInstance().addItemTemplate(0, Collections.singletonMap("MONTO1", (Object) "10.25"), request, true);
		} finally {
			Helper.closeSession();
			RequestData.setDetail(null);
		}

		// Item 2 has no SALDO, so it takes its query amount 2.00 as its own amount.
		assertEquals("2.00", request.getItems().get(1).getAmount().toPlainString());
	}
}
