/*
 * Checks the GRP mode, where each message record's reference value picks which group of items is
 * posted. It also checks the long record marker _recordn, which repeats items over every record of
 * a message table. groups() builds table G, whose records carry TIPO and VALOR. groupTemplate()
 * maps group A to a cash-to-deposit pair and group B to the reverse pair. setUp stores four
 * transactions posted by EvaluateTemplate and one, 5312, queried by ObtainAmountTemplate. posted()
 * lists the stored movements in posting order.
 */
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
import com.torravio.test.TestTemplates;

public class TemplateModesTest {

	/**
	 * Wraps TestTemplates.item and also sets the group code that a GRP template matches against
	 * the reference value.
	 */
	private static TItem item(int pCode, String pGroup, String pAccount, String pAmount, String pCategory,
			String pBalancegroup, String pDebitcredit) {
		TItem item = TestTemplates.item(pCode, pAccount, pAmount, pCategory, pBalancegroup, pDebitcredit);
		item.setGroup(pGroup);
		return item;
	}

	private static Detail send(String pTransaction, String pType, String pBody) throws Exception {
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction + "\""
				+ " version=\"01\" type=\"" + pType + "\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"0\">" + pBody + "</detail>"));
	}

	/** Records of the message table G: each a group code TIPO and an amount VALOR. */
	private static String groups(String... pTypeValue) {
		// pTypeValue holds pairs: the even index is TIPO and the odd index is VALOR, and an odd
		// count throws ArrayIndexOutOfBoundsException. Records are numbered from 1, so i=4 becomes
		// record 3.
		StringBuilder table = new StringBuilder("<table name=\"TGRUPOS\" alias=\"G\">");
		for (int i = 0; i < pTypeValue.length; i += 2) {
			table.append("<record number=\"").append(i / 2 + 1).append("\"><field name=\"TIPO\">").append(pTypeValue[i])
					.append("</field><field name=\"VALOR\">").append(pTypeValue[i + 1]).append("</field></record>");
		}
		return table.append("</table>").toString();
	}

	/** A GRP template: group A moves cash to deposit, group B deposit to cash (amount by a function). */
	private static TDetail groupTemplate() {
		// G.rn.VALOR names field VALOR of the record being run. The B items wrap the same path in
		// FNCLECTURAREFERENCIA, and the tests expect both forms to give the record's amount.
		TDetail template = TestTemplates.template("GRP", item(1, "A", "1001", "G.rn.VALOR", "EFECTIVO", "1", "D"),
				item(2, "A", "1002", "G.rn.VALOR", "DEPOSITO", "2", "C"),
				item(3, "B", "1002", "FNCLECTURAREFERENCIA(G.rn.VALOR)", "DEPOSITO", "2", "D"),
				item(4, "B", "1001", "FNCLECTURAREFERENCIA(G.rn.VALOR)", "EFECTIVO", "1", "C"));
		// For each record, the reference G.rn.TIPO gives the group code whose items are posted.
		template.setReferencedetail("G.rn.TIPO");
		return template;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("templatemodes");
		TestDatabase.script("/posting.sql");
		TestDatabase.sql(TestTemplates.transaction("5311", groupTemplate(), EvaluateTemplate.class));
		TDetail query = groupTemplate();
		// Items 1 and 3 head groups A and B. Only they get a group query, so the answer is
		// expected to carry just TOTALA and TOTALB.
		query.getTItems().get(0).setGroupquery("TOTALA");
		query.getTItems().get(2).setGroupquery("TOTALB");
		TestDatabase.sql(TestTemplates.transaction("5312", query, ObtainAmountTemplate.class));
		// 5313: one group, named by a criterion of the message table; the X item goes with every group.
		TDetail criterion = TestTemplates.template("GRP", item(1, "A", "1001", "MONTO", "EFECTIVO", "1", "D"),
				item(2, "B", "1002", "MONTO", "DEPOSITO", "2", "D"),
				item(3, "X", "1002", "MONTO", "DEPOSITO", "2", "C"));
		// With no record marker, the reference is read from the criterion sent with table G
		// instead of from records.
		criterion.setReferencedetail("G.TIPO");
		TestDatabase.sql(TestTemplates.transaction("5313", criterion, EvaluateTemplate.class));
		// 5314: the group template named by the long record marker.
		TDetail recordn = groupTemplate();
		recordn.setReferencedetail("G._recordn.TIPO");
		TestDatabase.sql(TestTemplates.transaction("5314", recordn, EvaluateTemplate.class));
		// 5315: a NOR template whose amount, and whose list item, iterate G by the long record marker.
		TItem list = TestTemplates.item(2, "1002", "G._recordn.VALOR", "DEPOSITO", "2", "C");
		list.setItemtype("LISTA(G._recordn.TIPO)");
		TestDatabase.sql(TestTemplates.transaction("5315", TestTemplates.template("NOR",
				TestTemplates.item(1, "1001", "G._recordn.VALOR", "EFECTIVO", "1", "D"), list), EvaluateTemplate.class));
	}

	private static String posted(Detail pAnswer) throws Exception {
		assertNull(pAnswer.getHeaderValue("errorMessage"), pAnswer.getHeaderValue("errorCode"));
		List<String> posted = new ArrayList<String>();
		// Ordering by the movement sequence keeps the posting order, so each string shows which
		// item posted for which record and in what turn.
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

		// Records A 100.00, B 30.00 and A 5.00 post items 1-2, then 3-4, then 1-2 again, each pair
		// at its own record's VALOR.
		assertEquals("[1 1001 D 100.00, 2 1002 C 100.00, 3 1002 D 30.00, 4 1001 C 30.00, 1 1001 D 5.00, 2 1002 C 5.00]",
				posted(answer));
	}

	@Test
	public void queryGroupFillsOnlyTheItemsWithAGroupQuery() throws Exception {
		Detail answer = send("5312", "CON", groups("A", "100.00", "B", "30.00", "A", "5.00"));

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals(2, answer.getFields().size());
		// TOTALA adds the two A records, 100.00 + 5.00 = 105.00. TOTALB takes the single B record,
		// 30.00.
		assertEquals("105.00", answer.findFieldByName("TOTALA").getStringValue());
		assertEquals("30.00", answer.findFieldByName("TOTALB").getStringValue());
	}

	@Test
	public void groupNamedByACriterionPostsItsItemsAndTheAutomaticOnes() throws Exception {
		Detail answer = send("5313", "MAN", "<field name=\"MONTO\">40</field><table name=\"TGRUPOS\" alias=\"G\">"
				+ "<criterion alias=\"G\" name=\"TIPO\">A</criterion></table>");

		// Criterion A posts item 1 of group A and item 3 of group X, both at MONTO 40. Item 2 of
		// group B is left out.
		assertEquals("[1 1001 D 40.00, 3 1002 C 40.00]", posted(answer));
	}

	@Test
	public void theLongRecordMarkerRepeatsTheReferenceAndTheAmounts() throws Exception {
		assertEquals("[1 1001 D 100.00, 2 1002 C 100.00, 3 1002 D 30.00, 4 1001 C 30.00]",
				posted(send("5314", "MAN", groups("A", "100.00", "B", "30.00"))));
		// In the NOR template of 5315, each item repeats over all records before the next item
		// starts. So item 1 posts 100.00 and 30.00, and then item 2 does the same.
		assertEquals("[1 1001 D 100.00, 1 1001 D 30.00, 2 1002 C 100.00, 2 1002 C 30.00]",
				posted(send("5315", "MAN", groups("A", "100.00", "B", "30.00"))));
	}
}
