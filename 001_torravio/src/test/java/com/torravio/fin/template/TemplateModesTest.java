package com.torravio.fin.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.general.maintenance.EvaluateTemplate;
import com.torravio.general.query.ObtainAmountTemplate;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;

public class TemplateModesTest {

	private static TItem item(int pCode, String pGroup, String pAccount, String pAmount, String pCategory,
			String pBalancegroup, String pDebitcredit) {
		TItem item = new TItem();
		item.setCode(pCode);
		item.setGroup(pGroup);
		item.setAccount(pAccount);
		item.setAmount(pAmount);
		item.setCategory(pCategory);
		item.setBalancegroup(pBalancegroup);
		item.setDebitcredit(pDebitcredit);
		item.setRuleaccountingcode("-1");
		return item;
	}

	/** The transaction, its command and its template rows. */
	private static String[] rows(String pTransaction, Class<?> pCommand, TDetail pTemplate) throws Exception {
		return new String[] {
				"INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION) VALUES ('04', '" + pTransaction
						+ "', '01')",
				"INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN)"
						+ " VALUES ('04', '" + pTransaction + "', '01', '" + pCommand.getName() + "', 1)",
				"INSERT INTO TXMLTEMPLATEFORMAT (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION,"
						+ " FHASTA, FUENTEXML) VALUES ('ES', 2, '04', '" + pTransaction
						+ "', '01', TIMESTAMP '2999-12-31 00:00:00', '" + pTemplate.getXmlData() + "')" };
	}

	private static Detail send(String pTransaction, String pType, String pBody) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction + "\""
				+ " version=\"01\" type=\"" + pType + "\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"0\">" + pBody + "</detail>"));
	}

	/** Records of the message table G: each a group code TIPO and an amount VALOR. */
	private static String groups(String... pTypeValue) {
		StringBuilder table = new StringBuilder("<table name=\"TGRUPOS\" alias=\"G\">");
		for (int i = 0; i < pTypeValue.length; i += 2) {
			table.append("<record number=\"").append(i / 2 + 1).append("\"><field name=\"TIPO\">").append(pTypeValue[i])
					.append("</field><field name=\"VALOR\">").append(pTypeValue[i + 1]).append("</field></record>");
		}
		return table.append("</table>").toString();
	}

	/** A GRP template: group A moves cash to deposit, group B deposit to cash (amount by a function). */
	private static TDetail groupTemplate() {
		TDetail template = new TDetail();
		template.setMode("GRP");
		template.setReferencedetail("G.rn.TIPO");
		template.addItem(item(1, "A", "1001", "G.rn.VALOR", "EFECTIVO", "1", "D"));
		template.addItem(item(2, "A", "1002", "G.rn.VALOR", "DEPOSITO", "2", "C"));
		template.addItem(item(3, "B", "1002", "FNCLECTURAREFERENCIA(G.rn.VALOR)", "DEPOSITO", "2", "D"));
		template.addItem(item(4, "B", "1001", "FNCLECTURAREFERENCIA(G.rn.VALOR)", "EFECTIVO", "1", "C"));
		return template;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("templatemodes");
		TestDatabase.script("/posting.sql");
		TestDatabase.sql(rows("5311", EvaluateTemplate.class, groupTemplate()));
		TDetail query = groupTemplate();
		query.getTItems().get(0).setGroupquery("TOTALA");
		query.getTItems().get(2).setGroupquery("TOTALB");
		TestDatabase.sql(rows("5312", ObtainAmountTemplate.class, query));
		// 5313: one group, named by a criterion of the message table; the X item goes with every group.
		TDetail criterion = new TDetail();
		criterion.setMode("GRP");
		criterion.setReferencedetail("G.TIPO");
		criterion.addItem(item(1, "A", "1001", "MONTO", "EFECTIVO", "1", "D"));
		criterion.addItem(item(2, "B", "1002", "MONTO", "DEPOSITO", "2", "D"));
		criterion.addItem(item(3, "X", "1002", "MONTO", "DEPOSITO", "2", "C"));
		TestDatabase.sql(rows("5313", EvaluateTemplate.class, criterion));
	}

	private static String posted(Detail pAnswer) throws Exception {
		assertNull(pAnswer.getHeaderValue("errorMessage"), pAnswer.getHeaderValue("errorCode"));
		List<String> posted = new ArrayList<String>();
		for (Object movement : TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.pk.stransaccion",
				pAnswer.findFieldByName("__NUMEROMENSAJE").getValue())) {
			Tmovement m = (Tmovement) movement;
			posted.add(m.getRubro() + " " + m.getCcuenta() + " " + m.getDebitocredito() + " "
					+ m.getValormonedacuenta().toPlainString());
		}
		return posted.toString();
	}

	@Test
	public void groupTemplatePostsTheItemsOfEachRecordsGroup() throws Exception {
		Detail answer = send("5311", "MAN", groups("A", "100.00", "B", "30.00", "A", "5.00"));

		assertEquals("[1 1001 D 100.00, 2 1002 C 100.00, 3 1002 D 30.00, 4 1001 C 30.00, 1 1001 D 5.00, 2 1002 C 5.00]",
				posted(answer));
	}

	@Test
	public void queryGroupFillsOnlyTheItemsWithAGroupQuery() throws Exception {
		Detail answer = send("5312", "CON", groups("A", "100.00", "B", "30.00", "A", "5.00"));

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals(2, answer.getFields().size());
		assertEquals("105.00", answer.findFieldByName("TOTALA").getStringValue());
		assertEquals("30.00", answer.findFieldByName("TOTALB").getStringValue());
	}

	@Test
	public void groupNamedByACriterionPostsItsItemsAndTheAutomaticOnes() throws Exception {
		Detail answer = send("5313", "MAN", "<field name=\"MONTO\">40</field><table name=\"TGRUPOS\" alias=\"G\">"
				+ "<criterion alias=\"G\" name=\"TIPO\">A</criterion></table>");

		assertEquals("[1 1001 D 40.00, 3 1002 C 40.00]", posted(answer));
	}
}
