package com.torravio.fin.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.test.TestDatabase;

public class RateTest {

	private static final BigDecimal CAPITAL = new BigDecimal("36000");

	private static final BigDecimal TEN = new BigDecimal("10");

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.open("rate");
		// USD with 2 decimals drives the rounding of the returned interest, e.g. 283.12.
		TestDatabase.sql("INSERT INTO TCURRENCYID (PK, NUMERODECIMALES) VALUES ('USD', 2)");
	}

	@After
	public void restoreSetting() {
		// nominalrate is shared static configuration. Resetting it after each test keeps results
		// independent of test order.
		FinancialParameters.getConfig().setProperty("nominalrate", "false");
	}

	/** Provision diaria de 36000 al 10% anual entre dos fechas, en la base dada. */
	private static BigDecimal provision(CalculationBase pBase, String pFrom, String pTo) throws Exception {
		return new Rate(pBase).calculateDailyprovision(CAPITAL, TEN, Date.valueOf(pFrom), Date.valueOf(pTo), "USD");
	}

	/** Interes de la cuota de 36000 a la tasa anual dada en 30 dias, en base 365 y en USD (2 decimales). */
	private static BigDecimal dividend(Rate pRate, String pAnnualRate) throws Exception {
		// The session is set on Helper for the call and closed in finally, so a failing call does
		// not leave it open.
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			return pRate.calculateDividendinterest(CAPITAL, new BigDecimal(pAnnualRate), 30, "USD");
		} finally {
			Helper.closeSession();
		}
	}

	/** Al 10% la tasa diaria es 0.000261157876: 36000 * (1.000261157876^30 - 1) = 283.1211798..., guardado con 6 decimales. */
	@Test
	public void dividendInterestKeepsSixDecimals() throws Exception {
		Rate rate = new Rate(CalculationBase.B365365);
		assertEquals(new BigDecimal("283.12"), dividend(rate, "10"));
		// The rate keeps the interest at six decimals, 283.1211798 becoming 283.121180, while the
		// return value is rounded to USD's 2.
		assertEquals(new BigDecimal("283.121180"), rate.getInterescuota());
	}

	/** A tasa cero la tasa diaria es cero y no hay interes. */
	@Test
	public void dividendInterestAtAZeroRateIsZero() throws Exception {
		assertEquals(new BigDecimal("0.00"), dividend(new Rate(CalculationBase.B365365), "0"));
	}

	/**
	 * Con nominalrate=false (financial.properties) la tasa diaria es la raiz 365 de 1.10 menos 1:
	 * 0.000261157876 * 36000 = 9.401683536 por dia; en base de meses de 30 dias no se capitaliza.
	 */
	@Test
	public void compoundDailyRateOn365AndRejectedOn360() throws Exception {
		// 9.401683536 per day rounds to 9.401684 at six decimals.
		assertEquals(new BigDecimal("9.401684"), provision(CalculationBase.B365365, "2024-03-01", "2024-03-02"));
		try {
			provision(CalculationBase.B360360, "2024-03-01", "2024-03-02");
			fail();
		} catch (TorravioException e) {
			// A compound daily rate on a 360 base of 30-day months is refused with FIN054.
			assertEquals("FIN054", e.getCode());
		}
	}

	/**
	 * Tasa nominal: interes simple 36000 * 10 * dias / 36000 (base 360) o / 36500 (base 365),
	 * repartido en los dias calendario. Un dia en 365: 9.863014. Del 1 de febrero al 1 de marzo de
	 * 2024 (29 dias) en 360 cuenta 30 dias, 300 / 29 = 10.344828; devengando hasta el pago (PAGO)
	 * se reparte en los 30 dias de la base: 10.
	 */
	@Test
	public void nominalDailyProvisionOn360And365() throws Exception {
		FinancialParameters.getConfig().setProperty("nominalrate", "true");

		assertEquals(new BigDecimal("9.863014"), provision(CalculationBase.B365365, "2024-03-01", "2024-03-02"));
		// 36000 * 10 * 30 / 36000 = 300 over the 29 calendar days of February 2024: 300 / 29 =
		// 10.344828.
		assertEquals(new BigDecimal("10.344828"), provision(CalculationBase.B360360, "2024-02-01", "2024-03-01"));
		// Accruing up to payment spreads the same 300 over the 30 base days, giving 10.000000.
		assertEquals(new BigDecimal("10.000000"), new Rate(CalculationBase.B360360).calculateDailyprovision(CAPITAL, TEN,
				Date.valueOf("2024-02-01"), Date.valueOf("2024-03-01"), "USD", BalanceConstant.ACCRUAL_UP_PAYMENT));
	}
}
