/*
 * Tests two things: a management message parsed from XML survives being written back with toXml
 * and parsed again, and Processor.process rolls back a failing command's saved row while putting
 * the error code and formatted message in the answer. setUp opens an in-memory database and
 * registers FailingCommand as command 1 of subsystem 99, transaction 9001, version 01, so the
 * second test's message is routed to it. KEY is shared by the command's save and the test's final
 * lookup.
 */
package com.torravio.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Ttemplateformat;
import com.torravio.hb.persistence.gene.TtemplateformatKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.test.TestDatabase;

public class ProcessorTest {

	private static final TtemplateformatKey KEY = new TtemplateformatKey("ES", 2, "99", "9001", "01",
			ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

	/** Guarda una fila y luego falla: la fila no debe quedar. */
	public static class FailingCommand extends MaintenanceCommand {

		private static final long serialVersionUID = 1L;

		public Detail executeNormal(Detail pDetail) throws Exception {
			Helper.save(new Ttemplateformat(KEY, ApplicationDates.getDBTimestamp()));
			// Flushing sends the insert to the database before the exception, so the rollback
			// check covers a row actually written, not one only held in the session.
			Helper.flushTransaction();
			// The argument X fills placeholder {0}, giving the "CAMPO X ERRADO" text the test
			// expects.
			throw new TorravioException("TST001", "CAMPO {0} ERRADO", "X");
		}

		public Detail executeReverse(Detail pDetail) throws Exception {
			return pDetail;
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// Must run before sql, because it closes any open session factory and sets the connection
		// URL the next session uses.
		TestDatabase.open("processor");
		TestDatabase.sql("INSERT INTO TCOMMANDMANAGEMENT (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMANDO, ORDEN)"
				+ " VALUES ('99', '9001', '01', '" + FailingCommand.class.getName() + "', 1)");
	}

	@Test
	public void messageKeepsItsFormWrittenAndReadBack() throws Exception {
		Detail detail = TestDatabase.message("<detail subsystem=\"04\" transaction=\"1001\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" reverse=\"1\" messageidreverse=\"M1\">"
				+ "<field name=\"A\">x &amp; y</field><field name=\"B\" null=\"1\"/>"
				+ "<table name=\"TCUENTA\" alias=\"t1\"><criterion alias=\"t1\" name=\"CCUENTA\">100</criterion>"
				+ "<record number=\"3\"><field name=\"SALDO\">12.50</field></record></table></detail>");
		// Round trip: the assertions below read the reparsed copy, not the original.
		Detail back = TestDatabase.message(detail.toXml());

		assertEquals("04", back.getSubsystem());
		assertEquals(Integer.valueOf(2), back.getCompany());
		assertEquals("1", back.getReverse());
		assertEquals("M1", back.getMessageidreverse());
		assertEquals("x & y", back.findFieldByName("A").getValue());
		// A field marked null="1" reads back as a null value.
		assertNull(back.findFieldByName("B").getValue());
		Table table = back.findTableByAlias("t1");
		assertEquals("TCUENTA", table.getName());
		assertEquals("100", table.findCriterionByAlias("t1", "CCUENTA").getValue());
		assertEquals("12.50", table.findRecordByNumber(3).findFieldByName("SALDO").getStringValue());

		assertNull(back.findFieldByName("C"));
		// The field created on demand is the same instance a later lookup returns, and its value
		// starts out null.
		assertSame(back.findFieldByNameCreate("C"), back.findFieldByName("C"));
		assertNull(back.findFieldByName("C").getValue());
	}

	@Test
	public void failingCommandRollsBackAndAnswersWithItsCode() throws Exception {
		Detail answer = Processor.process(TestDatabase.message("<detail subsystem=\"99\" transaction=\"9001\""
				+ " version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" reverse=\"0\"/>"));

		assertEquals("TST001", answer.getHeaderValue("errorCode"));
		assertEquals("CAMPO X ERRADO", answer.getHeaderValue("errorMessage"));
		// find uses its own session, so null means the command's row was never committed.
		assertNull(TestDatabase.find(Ttemplateformat.class, KEY));
	}
}
