package com.torravio.general.maintenance;

import static com.torravio.test.TestTemplates.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class EvaluateTemplateTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("evaluate");
		TestDatabase.script("/posting.sql");
		TestDatabase.sql(TestTemplates.transaction("5001", TestTemplates.template("NOR",
				item(1, "1001", "MONTO", "EFECTIVO", "1", "D"), item(2, "1002", "MONTO", "DEPOSITO", "2", "C")),
				EvaluateTemplate.class));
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
