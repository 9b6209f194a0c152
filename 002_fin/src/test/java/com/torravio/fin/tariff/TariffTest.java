package com.torravio.fin.tariff;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.test.TestDatabase;

/**
 * Every charge posts a new message on the same database. Only items 3 and 4 are read back by that
 * message's number.
 */
public class TariffTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("tariff");
		TestDatabase.script("/tariff.sql");
	}

	/**
	 * Contabiliza 04-3002-01: el monto base (rubros 1 y 2) y el cargo en cero (rubro 3 a la cuenta del
	 * cliente y su par 4 al ingreso); devuelve los movimientos del cargo ordenados por rubro.
	 */
	private static List<?> charge(String pBase) throws Exception {
		return charge(pBase, "1002", "OFI");
	}

	/** El cargo (rubro 3) a la cuenta dada, por el canal dado. */
	private static List<?> charge(String pBase, String pAccount, String pChannel) throws Exception {
		// Items 3 and 4 are sent with 0 and must be filled by the tariff, item 3 on the customer
		// account and item 4 on income account 1003.
		Detail detail = TestDatabase.message("<detail subsystem=\"04\" transaction=\"3002\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"" + pChannel + "\" terminal=\"T01\" area=\"A1\" reverse=\"0\">"
				+ "<table name=\"FINANCIERO\" alias=\"f\">" + item(1, "1001", pBase) + item(2, "1002", pBase)
				+ item(3, pAccount, "0") + item(4, "1003", "0") + "</table></detail>");
		// Ordering by item puts the customer charge first and the income second, as assertCharge
		// expects.
		return TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 and m.rubro in (3, 4) order by m.rubro",
				TestDatabase.post(detail));
	}

	private static String item(int pItem, String pAccount, String pAmount) {
		return "<record number=\"" + pItem + "\"><field name=\"RUBRO\">" + pItem + "</field><field name=\"CCUENTA\">"
				+ pAccount + "</field><field name=\"VALOR\">" + pAmount + "</field><field name=\"CMONEDA\">USD</field></record>";
	}

	/** El cargo al cliente (D) y el ingreso de su par (C) llevan el mismo valor. */
	private static void assertCharge(String pExpected, List<?> pMovements) {
		assertEquals(2, pMovements.size());
		Tmovement charge = (Tmovement) pMovements.get(0);
		Tmovement income = (Tmovement) pMovements.get(1);
		assertEquals("D", charge.getDebitocredito());
		assertEquals("C", income.getDebitocredito());
		// BigDecimal.equals compares scale, so charges must come back with two decimals, e.g.
		// 15.00.
		assertEquals(new BigDecimal(pExpected), charge.getValormonedacuenta());
		assertEquals(new BigDecimal(pExpected), income.getValormonedacuenta());
	}

	@Test
	public void chargeIsThePercentageOfTheParentItemBetweenTheLimits() throws Exception {
		// 1.5 % of 1000.00 is 15.00, inside the limits.
		assertCharge("15.00", charge("1000.00"));
	}

	@Test
	public void chargeBelowTheMinimumIsTheMinimumAndAboveTheMaximumIsTheMaximum() throws Exception {
		// 1.5 % of 200.00 is 3.00, raised to the 5.00 minimum. 1.5 % of 10000.00 is 150.00, cut to
		// the 50.00 maximum.
		assertCharge("5.00", charge("200.00"));
		assertCharge("50.00", charge("10000.00"));
	}

	/**
	 * Las cuentas 1004 (ACT) y 1005 (INA) solo difieren en el estatus; por cada canal (tarifario de la
	 * cuenta, producto) cada una cobra la tarifa de su estatus: 1.5 % y 2 %.
	 */
	@Test
	public void eachAccountStatusTakesTheTariffOfItsStatus() throws Exception {
		// Each channel takes the tariff from a different source, and both must pick the rate by
		// account status.
		for (String channel : new String[] { "TAR", "PRD" }) {
			assertCharge("15.00", charge("1000.00", "1004", channel));
			assertCharge("20.00", charge("1000.00", "1005", channel));
		}
	}

	/** El ITF de 04-3003-01 es el 1.5 % de los debitos que se graban: 1000 del rubro 1, sin los 500 del rubro 5. */
	@Test
	public void itfBaseLeavesOutDebitsThatSaveNoMovement() throws Exception {
		Detail detail = TestDatabase.message("<detail subsystem=\"04\" transaction=\"3003\" version=\"01\" type=\"MAN\""
				+ " company=\"2\" language=\"ES\" user=\"USUARIO1\" channel=\"OFI\" terminal=\"T01\" area=\"A1\" reverse=\"0\">"
				+ "<table name=\"FINANCIERO\" alias=\"f\">" + item(1, "1001", "1000.00") + item(2, "1002", "1000.00")
				+ item(5, "1001", "500.00") + item(3, "1002", "0") + item(4, "1003", "0") + "</table></detail>");
		// Item 5 debits 500.00 but saves no movement. Counting it would give 1.5 % of 1500 = 22.50
		// instead of 15.00.
		assertCharge("15.00", TestDatabase.list("from Tmovement m where m.pk.numeromensaje = :p0 and m.rubro in (3, 4)"
				+ " order by m.rubro", TestDatabase.post(detail)));
	}
}
