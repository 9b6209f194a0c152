/*
 * Covers ThreadSaveAccouting, which takes the movements of one message and saves resumed movements
 * under that message's number. The template for 3001 holds item 1 in group 1 and category DEPOSITO
 * of balance group 2, once as credit and once as debit. Each test runs the thread to its end, then
 * reads the saved rows by account. It checks that each account's amounts net into one row, and
 * that pairs netting to zero and categories outside the template produce no row.
 */
package com.torravio.fin.maintenance;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.balance.Movement;
import com.torravio.dto.management.TItem;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.test.TestDatabase;
import com.torravio.test.TestTemplates;

public class ThreadSaveAccoutingTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("threadsaveaccouting");
		// The template is registered as transaction 3001, the same code the thread receives in
		// run.
		TestDatabase.sql(TestTemplates.xml("3001", TestTemplates.template("NOR", item("C"), item("D"))));
	}

	/** Item 1 de la plantilla, del grupo 1, en la categoria DEPOSITO del grupo de balance 2. */
	private static TItem item(String pDebitcredit) {
		// The two template items differ only in debitcredit, so both sides of an account fall in
		// the same group.
		TItem item = new TItem();
		item.setCode(1);
		item.setGroup("1");
		item.setCategory("DEPOSITO");
		item.setBalancegroup("2");
		item.setDebitcredit(pDebitcredit);
		return item;
	}

	/**
	 * Movimiento de la contabilizacion del mensaje pMessage en la categoria pCategory del grupo de
	 * balance 2, con su clave, por el mismo valor en las tres monedas.
	 */
	private static Movement movement(String pMessage, int pSequence, String pAccount, String pCategory,
			String pDebitcredit, String pAmount) throws Exception {
		// The same amount goes into all three currency values so that assertResumed can compare
		// each one against one expected total.
		Tmovement row = new Tmovement();
		row.setCpersona_compania(2);
		row.setRubro(1);
		row.setCcuenta(pAccount);
		row.setCategoria(pCategory);
		row.setCgrupobalance("2");
		row.setDebitocredito(pDebitcredit);
		row.setValormonedacuenta(new BigDecimal(pAmount));
		row.setValormonedamovimiento(new BigDecimal(pAmount));
		row.setValormonedaoficial(new BigDecimal(pAmount));
		row.setCmoneda_cuenta("USD");
		Movement movement = new Movement(row, false);
		// The key carries the message number and sequence. The third part is the same for every
		// movement here.
		movement.setPk(new TmovementKey(pMessage, pSequence, "202612"));
		return movement;
	}

	/** Corre el hilo como lo arranca quien lo crea y espera a que termine. */
	private static void run(Movement... pMovements) throws Exception {
		ThreadSaveAccouting thread = new ThreadSaveAccouting(TestDatabase.message("<detail subsystem=\"04\""
				+ " transaction=\"3001\" version=\"01\" type=\"MAN\" company=\"2\" language=\"ES\" user=\"USUARIO1\"/>"),
				new ArrayList<Movement>(Arrays.asList(pMovements)), "04", "3001", "01");
		// join blocks until the thread ends, so the query that follows sees what the thread saved.
		// An exception thrown inside the thread does not reach the test, which only sees the
		// missing or wrong rows.
		thread.start();
		thread.join();
	}

	/** Los movimientos resumidos grabados con el numero de mensaje, por cuenta. */
	private static List<?> resumed(String pMessage) throws Exception {
		// Ordering by ccuenta gives a fixed order when more than one account is saved.
		return TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 order by m.ccuenta", pMessage);
	}

	private static void assertResumed(Object pRow, String pAccount, String pDebitcredit, String pAmount) {
		Tmovement row = (Tmovement) pRow;
		assertEquals(pAccount, row.getCcuenta());
		assertEquals(pDebitcredit, row.getDebitocredito());
		assertEquals(new BigDecimal(pAmount), row.getValormonedacuenta());
		assertEquals(new BigDecimal(pAmount), row.getValormonedaoficial());
		assertEquals(new BigDecimal(pAmount), row.getValormonedamovimiento());
		assertEquals("DEPOSITO", row.getCategoria());
	}

	@Test
	public void threeMovementsOfOneGroupSaveOneResumedMovementAndAZeroNetPairNone() throws Exception {
		// Account 2001 has credits 100 + 50 = 150 and a debit of 30, so it nets to a 120.00
		// credit. Account 2002 has a 40 debit and a 40 credit, which net to zero and save no row.
		run(movement("M1", 1, "2001", "DEPOSITO", "C", "100.00"), movement("M1", 2, "2001", "DEPOSITO", "C", "50.00"),
				movement("M1", 3, "2001", "DEPOSITO", "D", "30.00"), movement("M1", 4, "2002", "DEPOSITO", "D", "40.00"),
				movement("M1", 5, "2002", "DEPOSITO", "C", "40.00"));

		List<?> resumed = resumed("M1");
		assertEquals(1, resumed.size());
		assertResumed(resumed.get(0), "2001", "C", "120.00");
	}

	@Test
	public void netDebitIsSavedAsADebitAndMovementsOutsideTheTemplateAreLeftOut() throws Exception {
		// Account 2003 has a 70 debit and a 20 credit, netting to a 50.00 debit. Account 2004 is
		// in EFECTIVO, a category outside the template, so it is left out.
		run(movement("M2", 1, "2003", "DEPOSITO", "D", "70.00"), movement("M2", 2, "2003", "DEPOSITO", "C", "20.00"),
				movement("M2", 3, "2004", "EFECTIVO", "C", "15.00"));

		List<?> resumed = resumed("M2");
		assertEquals(1, resumed.size());
		assertResumed(resumed.get(0), "2003", "D", "50.00");
	}
}
