package com.torravio.general.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;

public class EvaluateTemplateTest {

	private static TItem item(int pCode, String pAccount, String pAmount, String pCategory, String pBalancegroup,
			String pDebitcredit) {
		TItem item = new TItem();
		item.setCode(pCode);
		item.setAccount(pAccount);
		item.setAmount(pAmount);
		item.setCategory(pCategory);
		item.setBalancegroup(pBalancegroup);
		item.setDebitcredit(pDebitcredit);
		item.setRuleaccountingcode("-1");
		return item;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("evaluate");
		TestDatabase.script("/posting.sql");
		TDetail template = new TDetail();
		template.setMode("NOR");
		template.addItem(item(1, "1001", "MONTO", "EFECTIVO", "1", "D"));
		template.addItem(item(2, "1002", "MONTO", "DEPOSITO", "2", "C"));
		TestDatabase.sql("INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION) VALUES ('04', '5001', '01')",
				"INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN)"
						+ " VALUES ('04', '5001', '01', '" + EvaluateTemplate.class.getName() + "', 1)",
				"INSERT INTO TXMLTEMPLATEFORMAT (CIDIOMA, CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION,"
						+ " FHASTA, FUENTEXML) VALUES ('ES', 2, '04', '5001', '01', TIMESTAMP '2999-12-31 00:00:00', '"
						+ template.getXmlData() + "')");
	}

	@Test
	public void templateItemsArePostedFromTheMessageFields() throws Exception {
		Detail answer = Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"5001\""
				+ " version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\""
				+ " terminal=\"T01\" area=\"A1\" reverse=\"0\"><field name=\"MONTO\">75.50</field></detail>"));

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		List<?> movements = TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0",
				answer.findFieldByName("__NUMEROMENSAJE").getValue());
		assertEquals(2, movements.size());
		assertEquals("75.50", ((Tmovement) movements.get(0)).getValormonedacuenta().toPlainString());
	}
}
