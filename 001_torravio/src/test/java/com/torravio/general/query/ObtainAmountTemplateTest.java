package com.torravio.general.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;

public class ObtainAmountTemplateTest {

	private static TItem item(int pCode, String pAmount, String pGroupquery, String pGroup) {
		TItem item = new TItem();
		item.setCode(pCode);
		item.setAccount("1001");
		item.setAmount(pAmount);
		item.setCategory("EFECTIVO");
		item.setBalancegroup("1");
		item.setDebitcredit("D");
		item.setRuleaccountingcode("-1");
		item.setGroupquery(pGroupquery);
		item.setGroup(pGroup);
		return item;
	}

	/** Filas de la transaccion 04-pTransaction-01: el comando ObtainAmountTemplate y la plantilla. */
	private static void transaction(String pTransaction, TDetail pTemplate) throws Exception {
		TestDatabase.sql("INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION) VALUES ('04', '"
				+ pTransaction + "', '01')",
				"INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN)"
						+ " VALUES ('04', '" + pTransaction + "', '01', '" + ObtainAmountTemplate.class.getName() + "', 1)",
				"INSERT INTO TXMLTEMPLATEFORMAT (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION,"
						+ " FHASTA, FUENTEXML) VALUES ('ES', 2, '04', '" + pTransaction
						+ "', '01', TIMESTAMP '2999-12-31 00:00:00', '" + pTemplate.getXmlData() + "')");
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("amount");
		TestDatabase.script("/posting.sql");
		TDetail normal = new TDetail();
		normal.setMode("NOR");
		normal.addItem(item(1, "MONTO1", "TOTALA", null));
		normal.addItem(item(2, "MONTO2", "TOTALA", null));
		normal.addItem(item(3, "MONTO1", "TOTALB", null));
		normal.addItem(item(4, "MONTO2", null, null));
		transaction("5111", normal);
		TDetail groups = new TDetail();
		groups.setMode("GRP");
		groups.setReferencedetail("TIPO");
		groups.addItem(item(1, "MONTO1", "TOTAL", "A"));
		groups.addItem(item(2, "MONTO2", "TOTAL", "B"));
		groups.addItem(item(3, "MONTO1", null, "B"));
		transaction("5112", groups);
		TDetail query = new TDetail();
		query.setMode("NOR");
		query.addItem(item(1, "MONTO1", "TOTAL", null));
		query.addItem(item(2, "SALDO", "TOTAL", null));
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
		assertEquals("14.75", answer.findFieldByName("TOTALA").getStringValue());
		assertEquals("10.25", answer.findFieldByName("TOTALB").getStringValue());
	}

	@Test
	public void inGroupModeOnlyTheItemsOfTheMessagesGroupAreSummed() throws Exception {
		Detail answer = ask("5112", "<field name=\"TIPO\">B</field><field name=\"MONTO1\">10.25</field>"
				+ "<field name=\"MONTO2\">4.50</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals("4.50", answer.findFieldByName("TOTAL").getStringValue());
		assertEquals(4, answer.getFields().size());
	}

	@Test
	public void anItemWhoseAmountIsMissingAddsItsQueryAmount() throws Exception {
		Detail answer = ask("5113", "<field name=\"MONTO1\">10.25</field>");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals("12.25", answer.findFieldByName("TOTAL").getStringValue());
	}
}
