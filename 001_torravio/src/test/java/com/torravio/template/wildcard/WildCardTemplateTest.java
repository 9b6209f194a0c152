/*
 * Posts three transactions built on EvaluateTemplate and checks how the template's wildcard items
 * complete each movement: subaccount, expiry date and accounting code. setUp loads the two SQL
 * scripts and stores the templates. Each test then sends MONTO 100 and reads the movements back by
 * message number.
 */
package com.torravio.template.wildcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TItem;
import com.torravio.general.maintenance.EvaluateTemplate;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class WildCardTemplateTest {

	private static TItem item(int pCode, String pAccount, String pCategory, String pBalancegroup,
			String pDebitcredit) {
		// Every item takes its amount from the MONTO field of the message.
		return TestTemplates.item(pCode, pAccount, "MONTO", pCategory, pBalancegroup, pDebitcredit);
	}

	private static String[] transaction(String pTransaction, TItem... pItems) throws Exception {
		// Builds a NOR-mode template over the items and returns the SQL statements that register
		// the transaction with EvaluateTemplate as its command.
		return TestTemplates.transaction(pTransaction, TestTemplates.template("NOR", pItems), EvaluateTemplate.class);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("wildcardtemplate");
		TestDatabase.script("/posting.sql");
		TestDatabase.script("/WildCardTemplateTest.sql");
		// Subaccount 1 is what lets the loan pick up its expiry date in 5401; in 5402 the same
		// item without it gets none.
		TItem loan = item(1, "2001", "PRESTAMO", "1", "D");
		loan.setSubaccount("1");
		TestDatabase.sql(transaction("5401", loan, item(2, "3001", "PLAEFE", "2", "C"),
				item(3, "4001", "GARANTIA", "1", "D"), item(4, "1002", "DEPOSITO", "2", "C")));
		TItem term = item(3, "3001", "PLAEFE", "2", "C");
		term.setSubaccount("2");
		TItem warranty = item(4, "4001", "GARANTIA", "1", "D");
		// In 5402 the template's HIP warranty type leads to accounting code 717103, where 5401
		// gets 717102.
		warranty.setWarrantytype("HIP");
		TestDatabase.sql(transaction("5402", item(1, "2001", "PRESTAMO", "1", "D"), item(2, "3001", "PLAINT", "2", "C"),
				term, warranty));
		// Account 3002 with category PLAEFE is refused with TERM0001, because the account has no
		// term row.
		TestDatabase.sql(transaction("5403", item(1, "1001", "EFECTIVO", "1", "D"), item(2, "3002", "PLAEFE", "2", "C")));
	}

	private static Detail process(String pTransaction) throws Exception {
		// A maintenance message with user, channel, terminal and area, carrying only MONTO = 100.
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\""
				+ pTransaction + "\" version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\""
				+ " channel=\"OFI\" terminal=\"T01\" area=\"A1\" reverse=\"0\"><field name=\"MONTO\">100</field></detail>"));
	}

	private static List<?> post(String pTransaction) throws Exception {
		Detail answer = process(pTransaction);
		// Passes errorMessage as the assertion message, so a failed posting shows the processor's
		// error text.
		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// Ordering by rubro makes index i hold item code i+1, so get(0) is the loan and get(2) is
		// item 3.
		return TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.rubro",
				answer.findFieldByName("__NUMEROMENSAJE").getValue());
	}

	@Test
	public void eachWildcardCompletesTheMovementOfItsSubsystem() throws Exception {
		List<?> movements = post("5401");

		assertEquals(4, movements.size());
		Tmovement loan = (Tmovement) movements.get(0);
		assertEquals("2027-03-10", String.valueOf(loan.getFvencimiento()));
		Tmovement term = (Tmovement) movements.get(1);
		// The term item of 5401 was sent without a subaccount; the wildcard gives it 3 and the
		// date 2027-06-10.
		assertEquals(Integer.valueOf(3), term.getSubcuenta());
		assertEquals("2027-06-10", String.valueOf(term.getFvencimiento()));
		assertEquals("717102", ((Tmovement) movements.get(2)).getCodigocontable());
	}

	/**
	 * Sin subcuenta el prestamo no toma vencimiento; fuera de PLAEFE el plazo vuelve a la subcuenta 0 con el
	 * vencimiento de la derivada; la subcuenta y el tipo de garantia de la plantilla se conservan.
	 */
	@Test
	public void wildcardsKeepWhatTheTemplateGives() throws Exception {
		List<?> movements = post("5402");

		Tmovement loan = (Tmovement) movements.get(0);
		assertEquals(Integer.valueOf(0), loan.getSubcuenta());
		assertNull(loan.getFvencimiento());
		Tmovement term = (Tmovement) movements.get(1);
		// With category PLAINT on term account 3001, the movement falls back to subaccount 0 but
		// still gets 2027-06-10.
		assertEquals(Integer.valueOf(0), term.getSubcuenta());
		assertEquals("2027-06-10", String.valueOf(term.getFvencimiento()));
		term = (Tmovement) movements.get(2);
		// The subaccount the template gave, 2, is kept, and with it comes the date 2027-05-10.
		assertEquals(Integer.valueOf(2), term.getSubcuenta());
		assertEquals("2027-05-10", String.valueOf(term.getFvencimiento()));
		assertEquals("717103", ((Tmovement) movements.get(3)).getCodigocontable());
	}

	@Test
	public void termAccountWithoutTermRowIsRefused() throws Exception {
		assertEquals("TERM0001", process("5403").getHeaderValue("errorCode"));
	}
}
