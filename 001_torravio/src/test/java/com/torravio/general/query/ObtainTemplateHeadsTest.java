/*
 * Runs the query command ObtainTemplateHeads through the processor and checks which header fields
 * it answers. setUp stores one template row and registers the command for query transaction
 * 04/1001/01, so every call to ask reaches it. The tests then name either the transaction that has
 * the row or one that has none.
 */
package com.torravio.general.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Ttemplateformat;
import com.torravio.hb.persistence.gene.TtemplateformatKey;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;

public class ObtainTemplateHeadsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("heads");
		// The key carries the language, company, subsystem, transaction and version that ask sends
		// for transaction 2001, with the default expiry timestamp, so this row is the one in
		// force.
		Ttemplateformat format = new Ttemplateformat(new TtemplateformatKey("ES", 2, "04", "2001", "01",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP), ApplicationDates.getDBTimestamp());
		format.setTipoejecucion("NOR");
		format.setReferencia("CUENTA");
		format.setObligatorio("1");
		format.setUsacache("0");
		format.setActivado("1");
		TestDatabase.save(format);
		// Registers ObtainTemplateHeads as command 1 of 04/1001/01, so that processing the query
		// transaction runs it.
		TestDatabase.sql("INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN)"
				+ " VALUES ('04', '1001', '01', '" + ObtainTemplateHeads.class.getName() + "', 1)");
	}

	private static Detail ask(String pTransaction) throws Exception {
		// REFERENCIA goes out as ENVIADA, so an answer of CUENTA shows that the template replaced
		// the value that was sent.
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"1001\" version=\"01\""
				+ " type=\"CON\" company=\"2\" language=\"ES\" reverse=\"0\">"
				+ "<field name=\"CSUBSISTEMA\">04</field><field name=\"CTRANSACCION\">" + pTransaction + "</field>"
				+ "<field name=\"VERSIONTRANSACCION\">01</field><field name=\"REFERENCIA\">ENVIADA</field></detail>"));
	}

	@Test
	public void answersTheTemplateHeaderInForce() throws Exception {
		Detail answer = ask("2001");

		assertNull(answer.getHeaderValue("errorCode"));
		assertEquals("NOR", answer.findFieldByName("MODOEJECUCION").getValue());
		assertEquals("CUENTA", answer.findFieldByName("REFERENCIA").getValue());
		// The template's obligatorio value comes back in FORZARFINANCIERO, and usacache in
		// USARCACHE.
		assertEquals("1", answer.findFieldByName("FORZARFINANCIERO").getValue());
		assertEquals("0", answer.findFieldByName("USARCACHE").getValue());
		assertEquals("1", answer.findFieldByName("ACTIVADO").getValue());
	}

	@Test
	public void withoutTemplateTheFieldsComeBackAsSent() throws Exception {
		// No template row exists for 2999, so REFERENCIA keeps ENVIADA and MODOEJECUCION is never
		// added.
		Detail answer = ask("2999");

		assertNull(answer.getHeaderValue("errorCode"));
		assertEquals("ENVIADA", answer.findFieldByName("REFERENCIA").getValue());
		assertNull(answer.findFieldByName("MODOEJECUCION"));
	}
}
