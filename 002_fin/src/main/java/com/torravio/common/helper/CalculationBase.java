package com.torravio.common.helper;

/**
 * Base de calculo de dias: base del mes (360 = meses de 30 dias, 365 = dias calendario) y base
 * del anio (dias del anio). El nombre es B + base del mes + base del anio, como el texto
 * "360/365" de la cuenta.
 */
public enum CalculationBase {

	/**
	 * The month and year bases vary independently. B360365 counts 30-day months in
	 * Dates.substract, but its year base is 365.
	 */
	B360360(360, 360),

	B360365(360, 365),

	B365360(365, 360),

	B365365(365, 365);

	private final int monthBase;

	private final int yearBase;

	private CalculationBase(int pMonthBase, int pYearBase) {
		this.monthBase = pMonthBase;
		this.yearBase = pYearBase;
	}

	/** 360 si los dias se cuentan con meses de 30 dias, 365 si son dias calendario. */
	public int getMonthBase() {
		return monthBase;
	}

	/** Dias del anio con que se divide la tasa anual. */
	public int getYearBase() {
		return yearBase;
	}
}
