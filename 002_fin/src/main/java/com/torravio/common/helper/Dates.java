package com.torravio.common.helper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Una fecha con su base de calculo, para sumar campos del calendario y contar dias entre fechas.
 */
public class Dates {

	/**
	 * Uses the default time zone. Only its year, month and day are read back for comparing and
	 * counting.
	 */
	private final GregorianCalendar calendar = new GregorianCalendar();

	private CalculationBase base;

	/** Fecha con base de dias calendario (B365365). */
	public Dates(Date pDate) {
		this(pDate, CalculationBase.B365365);
	}

	public Dates(Date pDate, CalculationBase pBase) {
		this.calendar.setTime(pDate);
		this.base = pBase;
	}

	public void setBase(CalculationBase pBase) {
		this.base = pBase;
	}

	/**
	 * Suma pAmount (negativo resta) al campo pField de Calendar, por ejemplo Calendar.MONTH o
	 * Calendar.DAY_OF_YEAR.
	 */
	public void addField(int pField, int pAmount) {
		this.calendar.add(pField, pAmount);
	}

	public java.sql.Date getDate() {
		// Keeps the time of day of the calendar; only compareTo and substract work by whole days.
		return new java.sql.Date(this.calendar.getTimeInMillis());
	}

	/** Compara por dia: negativo si esta fecha es anterior a pDates, 0 el mismo dia. */
	public int compareTo(Dates pDates) {
		return toLocalDate().compareTo(pDates.toLocalDate());
	}

	/**
	 * Dias desde pDates hasta esta fecha (negativo si pDates es posterior), segun la base del mes
	 * de esta fecha: con base 365 los dias calendario; con base 360 cada mes cuenta 30 dias (30/360:
	 * el dia 31 y el ultimo dia del mes cuentan como dia 30), asi un mes completo son 30 dias.
	 */
	public int substract(Dates pDates) {
		LocalDate to = toLocalDate();
		LocalDate from = pDates.toLocalDate();
		// Only this object's base counts; the base of pDates is ignored.
		if (this.base.getMonthBase() != 360) {
			return (int) ChronoUnit.DAYS.between(from, to);
		}
		// Example with base 360, from 31 January to 28 February of a non-leap year: both days
		// count as 30, so 0*360 + 1*30 + 30 - 30 = 30. Base 365 gives 28.
		return (to.getYear() - from.getYear()) * 360 + (to.getMonthValue() - from.getMonthValue()) * 30
				+ day360(to) - day360(from);
	}

	private static int day360(LocalDate pDate) {
		if (pDate.getDayOfMonth() == pDate.lengthOfMonth()) {
			return 30;
		}
		return Math.min(pDate.getDayOfMonth(), 30);
	}

	private LocalDate toLocalDate() {
		// Calendar.MONTH is zero-based, hence the +1. The time of day is dropped.
		return LocalDate.of(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH) + 1,
				this.calendar.get(Calendar.DAY_OF_MONTH));
	}
}
