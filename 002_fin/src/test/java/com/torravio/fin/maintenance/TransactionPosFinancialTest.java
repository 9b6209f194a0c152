/*
 * Covers TransactionPosFinancial, which runs after EvaluateTemplate in 04 transactions whose
 * templates debit 1001 (EFECTIVO, group 1) and credit another account (DEPOSITO, group 2) for
 * MONTO. setUp adds account 2001 in branch 2, office 2, along with transaction 04-9000-01 and its
 * SUCURSALES items, category and accounting catalog. Tests send a message and list its movements
 * in sequence order. They then check whether two 9000 movements for the account between branches
 * were added.
 */
package com.torravio.fin.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.general.maintenance.EvaluateTemplate;
import com.torravio.processor.Processor;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class TransactionPosFinancialTest {

	/**
	 * Every item takes its amount from the MONTO field.
	 */
	private static TItem item(int pCode, String pAccount, String pCategory, String pBalancegroup, String pDebitcredit) {
		return TestTemplates.item(pCode, pAccount, "MONTO", pCategory, pBalancegroup, pDebitcredit);
	}

	/**
	 * Filas de la transaccion 04-pTransaction-01: EvaluateTemplate, TransactionPosFinancial y su plantilla, que
	 * debita 1001 y acredita pCreditAccount (primero el credito con pCreditFirst).
	 */
	private static String[] transaction(String pTransaction, String pCreditAccount, boolean pCreditFirst)
			throws Exception {
		// pCreditFirst makes the credit item 1, which changes which branch counts as the origin.
		TDetail template = pCreditFirst
				? TestTemplates.template("NOR", item(1, pCreditAccount, "DEPOSITO", "2", "C"),
						item(2, "1001", "EFECTIVO", "1", "D"))
				: TestTemplates.template("NOR", item(1, "1001", "EFECTIVO", "1", "D"),
						item(2, pCreditAccount, "DEPOSITO", "2", "C"));
		return TestTemplates.transaction(pTransaction, template, EvaluateTemplate.class, TransactionPosFinancial.class);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("transactionposfinancial");
		TestDatabase.script("/posting.sql");
		// 5251 and 5253 credit 2001 in branch 2, one in each item order. 5252 credits 1002, and
		// its test expects no postings between branches.
		TestDatabase.sql(transaction("5251", "2001", false));
		TestDatabase.sql(transaction("5252", "1002", false));
		TestDatabase.sql(transaction("5253", "2001", true));
		// Account 2001 exists only through this insert, and 04-9000-01 needs its category,
		// accountant account and catalog rows so that its movements can be saved.
		TestDatabase.sql(
				// Cuenta 2001 de la sucursal 2, oficina 2.
				"INSERT INTO TACCOUNT (CPERSONA_COMPANIA, CCUENTA, FHASTA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA,"
						+ " CAREA, CESTATUSCUENTA) VALUES (2, '2001', TIMESTAMP '2999-12-31 00:00:00', '04', 'USD', 2, 2,"
						+ " 'A1', 'ACT')",
				// 04-9000-01 (betweenbranch): rubro 1 debita y rubro 2 acredita la cuenta entre sucursales.
				"INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, COMPLETARRUBROS, INTERNA,"
						+ " PROVISION) VALUES ('04', '9000', '01', '0', '0', '0')",
				"INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO,"
						+ " CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO, GENERAMOVIMIENTO, USACACHE)"
						+ " VALUES ('04', '9000', '01', 1, 2, 'SUCURSALES', '1', 'D', '1', '0'),"
						+ " ('04', '9000', '01', 2, 2, 'SUCURSALES', '1', 'C', '1', '0')",
				"INSERT INTO TCATEGORYDETAIL (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, CTIPOSALDOCATEGORIA,"
						+ " ACTUALIZASALDOENLINEA, CODIGOCONTABLE, PROVISIONA, USACACHE)"
						+ " VALUES ('SUCURSALES', '1', 2, 'SAL', '1', '1901', '0', '0')",
				"INSERT INTO TACCOUNTANTACCOUNTID (CODIGOCONTABLE, CPERSONA_COMPANIA) VALUES ('1901', 2)",
				"INSERT INTO TACCOUNTINGCATALOG (CODIGOCONTABLE, CPERSONA_COMPANIA, FHASTA, CATEGORIA, CGRUPOBALANCE,"
						+ " MOVIMIENTO) VALUES ('1901', 2, TIMESTAMP '2999-12-31 00:00:00', 'SUCURSALES', '1', '1')");
	}

	private static Detail send(String pTransaction, String pId, String pNoProcess) throws Exception {
		// NOPROCESSPOSFINANCIAL set to "1" is expected to skip the postings between branches.
		return Processor.process(TestDatabase.message("<detail subsystem=\"04\" transaction=\"" + pTransaction
				+ "\" version=\"01\""
				+ " type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\""
				+ " area=\"A1\" reverse=\"0\" messageId=\"" + pId + "\"><field name=\"MONTO\">75.50</field>"
				+ "<field name=\"NOPROCESSPOSFINANCIAL\">" + pNoProcess + "</field></detail>"));
	}

	/** Los movimientos del mensaje por secuencia: cuenta, rubro, transaccion, debito/credito y valor. */
	private static String movements(String pId) throws Exception {
		StringBuilder movements = new StringBuilder();
		for (Object row : TestDatabase.list("select m.ccuenta, m.rubro, m.ctransaccion, m.debitocredito,"
				+ " m.valormonedacuenta from Tmovement m where m.pk.numeromensaje = :p0 order by m.pk.stransaccion",
				pId)) {
			Object[] values = (Object[]) row;
			movements.append(values[0]).append(':').append(values[1]).append(':').append(values[2]).append(':')
					.append(values[3]).append(':').append(values[4]).append(' ');
		}
		return movements.toString().trim();
	}

	@Test
	public void itemsOfTwoBranchesGetTheirInterBranchPostings() throws Exception {
		Detail answer = send("5251", "PF1", "0");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		// Each template movement string is 19 characters, so the first 39 characters cover both
		// template movements and the space between them. The 9000 movements follow.
		assertEquals("1001:1:5251:D:75.50 2001:2:5251:C:75.50", movements("PF1").substring(0, 39));
		assertInterBranchPostings(movements("PF1"));
	}

	/** La sucursal 2 debita y la 1 acredita la cuenta entre ambas, en 04-9000-01. */
	private static void assertInterBranchPostings(String pMovements) {
		// Four movements means the two template movements plus the two 9000 movements. The
		// movement string is passed as the failure message.
		assertEquals(pMovements, 4, pMovements.split(" ").length);
		// The account strings of the 9000 movements are compared exactly as stored.
		assertEquals(pMovements, true, pMovements.contains("2-2-1-1:1:9000:D:75.50"));
		assertEquals(pMovements, true, pMovements.contains("1-1-2-2:2:9000:C:75.50"));
	}

	/** El origen es la cuenta del primer rubro: aqui el credito de la sucursal 2, y la sucursal 1 queda debitada. */
	@Test
	public void aDebitOutsideTheFirstItemsBranchGetsTheSamePostings() throws Exception {
		// The first item here credits 2001, so that branch is the origin, yet the same two 9000
		// movements are expected.
		Detail answer = send("5253", "PF4", "0");

		assertNull(answer.getHeaderValue("errorMessage"), answer.getHeaderValue("errorCode"));
		assertEquals("2001:1:5253:C:75.50 1001:2:5253:D:75.50", movements("PF4").substring(0, 39));
		assertInterBranchPostings(movements("PF4"));
	}

	@Test
	public void itemsOfOneBranchOrASkippedMessageGetNoInterBranchPostings() throws Exception {
		Detail oneBranch = send("5252", "PF2", "0");
		Detail skipped = send("5251", "PF3", "1");

		assertNull(oneBranch.getHeaderValue("errorMessage"), oneBranch.getHeaderValue("errorCode"));
		// Both accounts of 5252 are expected in one branch, so only the template movements appear.
		assertEquals("1001:1:5252:D:75.50 1002:2:5252:C:75.50", movements("PF2"));
		assertNull(skipped.getHeaderValue("errorMessage"), skipped.getHeaderValue("errorCode"));
		// PF3 uses the same transaction as PF1 but sets NOPROCESSPOSFINANCIAL to "1", so it keeps
		// only the two template movements.
		assertEquals("1001:1:5251:D:75.50 2001:2:5251:C:75.50", movements("PF3"));
	}
}
