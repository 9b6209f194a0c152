package com.torravio.fin.tariff;

import com.torravio.balance.common.BalanceConstant;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.gene.Tcurrencyid;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

/**
 * This class provides the functionality needed to calculate the rate.
 *
 */
public class Rate {
	// -----------------------------------
	// Attributes
	// -----------------------------------

	private CalculationBase calculationBase;
	private BigDecimal dailyRate;
	private BigDecimal interescuota = BigDecimal.ZERO;

	/**
	 * The constructor of the class.
	 */
	public Rate(CalculationBase pCalculationBase) throws Exception {
		this.calculationBase = pCalculationBase;
	}

	/**
	 * This method calculates the interest payable in normal rate.
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pQuotadays the days of the quota
	 * @param pCurrency the currency type
	 * @return the amount interest
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDividendinterest(BigDecimal pCapital, BigDecimal pRate,
			Integer pQuotadays, String pCurrency) throws Exception {
		// Calculate the daily rate
		this.dailyRate = getDailyRate(pRate);
		// Get the currency number of decimal places
		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
				pCurrency);
		// Calculate the feed interest
		BigDecimal interest = pCapital.multiply(this.dailyRate);

		if (FinancialParameters.getConfig().getBoolean("nominalrate")){
			// In nominal mode the compound result computed just above is discarded and simple
			// interest is rounded to 12 decimals here, before the currency rounding below.
			interest = calcualteNormalinterest(pCapital,pRate,pQuotadays,12);
		}
		else {
			// Annuity-style accrual: capital * d * ((1+d)^n - 1) / d, which equals capital *
			// ((1+d)^n - 1). With capital 1000, d 0.001 and n 2 this gives 1000 * 0.002001 =
			// 2.001.
			BigDecimal rate = this.dailyRate.add(Constant.BD_ONE);
			interest = interest.multiply(rate.pow(pQuotadays).subtract(
					Constant.BD_ONE));
			// Exact division without a scale: the interest is a multiple of the daily rate. A zero
			// daily rate (zero annual rate) leaves the interest at zero.
			if(this.dailyRate.compareTo(BigDecimal.ZERO)!=0)
				interest = interest.divide(this.dailyRate);
		}
		// Keeps a 6-decimal copy of the unrounded interest for getInterescuota(), so it can differ
		// from the returned value, which uses the currency's decimal places.
		this.interescuota = interest.divide(
				Constant.BD_ONE, 6, BigDecimal.ROUND_HALF_UP);
		interest = interest.divide(Constant.BD_ONE, tcurrencyid
				.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);

		return interest;
	}//Fin calculateDividendinterest()
	
	/**
	 * This method calculates the interest payable in normal rate.
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pFrequencyDays the frequency days
	 * @param pQuotadays the days of the quota
	 * @param pCurrency the currency type
	 * @return the amount interest
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDividendinterestIA(BigDecimal pCapital, BigDecimal pRate,Integer pFrequencyDays,
			Integer pQuotadays, String pCurrency) throws Exception {
		// Calculate the daily rate
		this.dailyRate = getDailyRateIA(pRate,pFrequencyDays);
		// Get the currency number of decimal places
		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(
				pCurrency);
		// Calculate the feed interest
		BigDecimal interest = pCapital.multiply(this.dailyRate);

		if (FinancialParameters.getConfig().getBoolean("nominalrate")){
			// Unlike the other methods, nominal mode here rounds straight to the currency's
			// decimal places, so no later rounding step is needed.
			interest = calcualteNormalinterest(pCapital,pRate,pQuotadays,tcurrencyid.getNumerodecimales());
		}
		else {
			// Advance-interest mode: linear accrual, capital * daily rate * days, with no
			// compounding.
			interest = interest.multiply(new BigDecimal(pQuotadays));
			interest = interest.divide(Constant.BD_ONE, tcurrencyid
					.getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
		}
		return interest;
	}//Fin calculateDividendinterestIA()

	/**
	 * This method calculates the accrued interest on normal rate
	 * @param pCapital the amount of capital
	 * @param pRate the rate
	 * @param pDays the days
	 * @param pDecimals the number of decimals
	 * @return the interest to accumulate
	 * @throws Exception When an error occurs in the operation
	 */
	private BigDecimal calcualteNormalinterest (BigDecimal pCapital, BigDecimal pRate,Integer pDays, Integer pDecimals)
	throws Exception {

		// Simple interest: capital * rate% * days / (yearBase * 100). Capital 1000 at 12% for 30
		// days on base 360 gives 360000 / 36000 = 10.
		BigDecimal interest = pCapital.multiply(pRate);
		BigDecimal days = null;
		// Any year base other than 365 is treated as 360.
		if (calculationBase.getYearBase()==365){
			days = new BigDecimal ("36500");
		}
		else {
			days = new BigDecimal ("36000");
		}
		interest = interest.multiply(new BigDecimal (pDays));
		interest = interest.divide(days, pDecimals, BigDecimal.ROUND_HALF_UP);

		// Return the interest
		return interest;
	}

	/**
	 * This method calculates the daily provision
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pPayday the expiration date
	 * @param pCurrency the currency type
	 * @return the daily provision
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDailyprovision(BigDecimal pCapital, BigDecimal pRate,
			Date pPayday, String pCurrency) throws Exception {
		// Calculate the daily rate
		this.dailyRate = getDailyRate(pRate);
		BigDecimal days = Constant.BD_ONE;
		BigDecimal realdays = Constant.BD_ONE;
		// Only a 360-day month base spreads a 30-day month over the real days; otherwise both
		// factors stay 1, and the result is one day of interest.
		if (this.calculationBase.getMonthBase() == 360) {
			java.util.GregorianCalendar gc = new java.util.GregorianCalendar();
			gc.setTime(pPayday);
			int dayofmonth = gc.get(java.util.Calendar.DAY_OF_MONTH);
			int maxdayofmonth = gc
					.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			// When the pay day is not the last day of its month, the real days are the calendar
			// days from the same day one month earlier. On the last day of the month, the month
			// length is used as it is.
			if (dayofmonth != maxdayofmonth) {
				Dates d = new Dates(pPayday, CalculationBase.B365365);
				Dates inicio = new Dates(pPayday, CalculationBase.B365365);
				inicio.addField(Calendar.MONTH, -1);
				dayofmonth = d.substract(inicio);
			}
			days = new BigDecimal(30);
			realdays = new BigDecimal(dayofmonth);
		}
		//Calculate the capital interest
		BigDecimal interest = pCapital.multiply(this.dailyRate).multiply(
				days);
		if (FinancialParameters.getConfig().getBoolean("nominalrate")){
			// Uses the 30-day count only when the 360 branch ran; otherwise days is 1. The
			// toString round trip relies on days having no fraction.
			interest = calcualteNormalinterest(pCapital,pRate,Integer.parseInt(days.toString()),12);
		}
		// Divides 30 days' interest by the real days in the period, so a 31-day month accrues less
		// per day than a 30-day month.
		interest = interest.divide(realdays, 6, BigDecimal.ROUND_HALF_UP);
		// Return the daily provision
		return interest;
	}//Fin calculateDailyprovision()
	
	/**
	 * This method calculates the daily provision
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pDateFrom the from date
	 * @param pDateTo the to date
	 * @param pCurrency the currency type
	 * @return the daily provision
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDailyprovision(BigDecimal pCapital, BigDecimal pRate,
			Date pDateFrom,Date pDateTo, String pCurrency) throws Exception {
		return calculateDailyprovisionFreq(pCapital, pRate,pDateFrom,pDateTo,null,pCurrency,null);
	}
	
	/**
	 * This method calculates the daily provision
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pDateFrom the from date
	 * @param pDateTo the to date
	 * @param pCurrency the currency type
	 * @param pAccrualTo the accrual type
	 * @return the daily provision
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDailyprovision(BigDecimal pCapital, BigDecimal pRate,
			Date pDateFrom,Date pDateTo, String pCurrency, String pAccrualTo) throws Exception {
		return calculateDailyprovisionFreq(pCapital, pRate,pDateFrom,pDateTo,null,pCurrency,pAccrualTo);
	}
	
	/**
	 * This method calculates the daily provision
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pDateFrom the from date
	 * @param pDateTo the to date
	 * @param pFrequencyDays the frequency days
	 * @param pCurrency the currency type
	 * @return the daily provision
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDailyprovisionFreq(BigDecimal pCapital, BigDecimal pRate,
			Date pDateFrom,Date pDateTo,Integer pFrequencyDays, String pCurrency) throws Exception {
		return calculateDailyprovisionFreq(pCapital, pRate,pDateFrom,pDateTo,pFrequencyDays,pCurrency,null);
	}
	
	/**
	 * This method calculates the daily provision
	 * @param pCapital The amount of capital
	 * @param pRate the rate
	 * @param pDateFrom the from date
	 * @param pDateTo the to date
	 * @param pFrequencyDays the frequency days
	 * @param pCurrency the currency type
	 * @param pAccrualTo the accrual type
	 * @return the daily provision
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDailyprovisionFreq(BigDecimal pCapital, BigDecimal pRate,
			Date pDateFrom,Date pDateTo,Integer pFrequencyDays, String pCurrency, String pAccrualTo) throws Exception {
		// Calculate the daily rate
		if(pFrequencyDays==null){
			// A null frequency means compound or nominal daily rate; a frequency means the
			// interest-paid-in-advance rate.
			this.dailyRate = getDailyRate(pRate);
		}
		else {
			this.dailyRate = getDailyRateIA(pRate, pFrequencyDays);		
		}
		BigDecimal days = Constant.BD_ONE;
		BigDecimal realdays = Constant.BD_ONE;
		
		Dates dateTo=null;
		Dates dateFrom=null;
		if (this.calculationBase.getMonthBase() == 360) {
			dateTo = new Dates(pDateTo, CalculationBase.B360360);
			dateFrom = new Dates(pDateFrom, CalculationBase.B360360);
		}
		else{
			dateTo = new Dates(pDateTo, CalculationBase.B365365);
			dateFrom = new Dates(pDateFrom, CalculationBase.B365365);
		}
		// Days are counted with the month base of the calculation, so under 360 a full month
		// counts 30.
		days = new BigDecimal(dateTo.substract(dateFrom));
		// Same-day periods count as one day, to avoid zero interest and a zero divisor.
		if(days.compareTo(BigDecimal.ZERO)==0)
			days = BigDecimal.ONE;
		// Switches to calendar days so the real-day divisor below is actual elapsed time. The
		// interest numerator keeps the base-specific count.
		dateTo.setBase(CalculationBase.B365365);
		dateFrom.setBase(CalculationBase.B365365);
		// se hubiera devengado calcular los dias sino asume 1.
		realdays = getRealDaysAccrual(days, dateTo, dateFrom, pAccrualTo) ;
		if(realdays.compareTo(BigDecimal.ZERO)==0)
			realdays = BigDecimal.ONE;			
		//Calculate the capital interest
		BigDecimal interest = pCapital.multiply(this.dailyRate).multiply(days);
		// The nominal result replaces the compound product, but is still divided by the real days
		// below.
		if (FinancialParameters.getConfig().getBoolean("nominalrate")){
			interest = calcualteNormalinterest(pCapital,pRate,Integer.parseInt(days.toString()),12);
		}
		interest = interest.divide(realdays, 6, BigDecimal.ROUND_HALF_UP);
		// Return the daily provision
		return interest;
	}//Fin calculateDailyprovisionFreq()
	
	/***
	 * 
	 * @param days
	 * @param dateTo
	 * @param dateFrom
	 * @param pAccrualTo : si es ACCRUAL_UP_PAYMENT se usan los dias recibidos,
	 *                  en otro caso considerar los dias calendario.
	 * @return
	 */
	private BigDecimal getRealDaysAccrual(BigDecimal days, Dates dateTo,
			Dates dateFrom, String pAccrualTo) throws Exception {
		if (pAccrualTo != null
				&& pAccrualTo
						.compareToIgnoreCase(BalanceConstant.ACCRUAL_UP_PAYMENT) == 0)
			return days;
		// Callers only reach this after setBase(B365365), so this is the calendar-day count.
		return new BigDecimal(dateTo.substract(dateFrom));
	}//Fin getRealDaysAccrual()
	/**
	 * This method calculates the daily provision
	 * @param pQuotaValue The value of the quota
	 * @param pRate the rate
	 * @param pDateFrom the from date
	 * @param pDateTo the to date
	 * @param pCurrency the currency type
	 * @return the daily provision
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal calculateDailyprovisionByQuotaValue(BigDecimal pQuotaValue, BigDecimal pRate,
			Date pDateFrom,Date pDateTo, String pCurrency) throws Exception {
		// Calculate the daily rate
		this.dailyRate = getDailyRate(pRate);
		BigDecimal realdays = Constant.BD_ONE;
		Dates dateTo=null;
		Dates dateFrom=null;
		// The base set here is overridden below, so only calendar days count. This method spreads
		// an already-known quota value evenly per day.
		if (this.calculationBase.getMonthBase() == 360) {
			dateTo = new Dates(pDateTo, CalculationBase.B360360);
			dateFrom = new Dates(pDateFrom, CalculationBase.B360360);
		}
		else{
			dateTo = new Dates(pDateTo, CalculationBase.B365365);
			dateFrom = new Dates(pDateFrom, CalculationBase.B365365);
		}
		dateTo.setBase(CalculationBase.B365365);
		dateFrom.setBase(CalculationBase.B365365);
		realdays = new BigDecimal(dateTo.substract(dateFrom));
		// Same-day periods count as one day so the quota is not divided by zero.
		if(realdays.compareTo(BigDecimal.ZERO)==0)
			realdays = BigDecimal.ONE;			
		//Calculate the quota interest per day
		BigDecimal interest = pQuotaValue.divide(realdays, 6, BigDecimal.ROUND_HALF_UP);
		// Return the daily provision
		return interest;
	}//Fin calculateDailyprovisionByQuotaValue()
	
	/**
	 * This method gets the daily rate
	 * @param pAnualRate the anual interest rate
	 * @return the daily rate
	 * @throws Exception When an error occurs in the operation
	 */
	private BigDecimal getDailyRate(BigDecimal pAnualRate) throws Exception {
		
		// Nominal mode is a plain proportional daily rate: 36.5% over 365 gives 0.001.
		if(FinancialParameters.getConfig().getBoolean("nominalrate")){
			// Return the daily rate
			return pAnualRate.divide(new BigDecimal (this.calculationBase.getYearBase()*100), 12, BigDecimal.ROUND_HALF_UP);
		}
		// Daily compounding needs a 365-day month base, so the 360 month base is rejected before
		// the root is taken.
		if (this.calculationBase.getMonthBase() == 360) {
			throw new TorravioException("FIN054",
			"EN TASA CON CAPITALIZACION DIARIA SOLO SE PERMITE DIAS A\u00d1O 365",
			new Object[] {});
		}
		// The daily rate is the yearBase-th root of (1 + annual/100), minus 1. For example
		// 1.12^(1/365) - 1 ≈ 0.0003105. The root is taken in double precision, so results beyond
		// about 15 significant digits are not exact.
		pAnualRate = pAnualRate.divide(Constant.BD_ONE_HUNDRED);
		// Add 1
		pAnualRate = pAnualRate.add(Constant.BD_ONE);
		// Calculate the root
		double rate = Math.pow(pAnualRate.doubleValue(), 1d / this.calculationBase.getYearBase());
		// Assign the new annual rate
		pAnualRate = new BigDecimal(rate);
		// Subtract 1
		pAnualRate = pAnualRate.subtract(Constant.BD_ONE);
		// Return the daily rate
		return pAnualRate.divide(Constant.BD_ONE, 12, BigDecimal.ROUND_HALF_UP);
	}//Fin getDailyRate()
	
	/**
	 * This method gets the daily rate for interest paid in advance
	 * @param pAnualRate the anual interest rate
	 * @param pFrequencyDays the frequency days
	 * @return the daily rate
	 * @throws Exception When an error occurs in the operation
	 */
	public BigDecimal getDailyRateIA(BigDecimal pAnualRate, Integer pFrequencyDays) throws Exception {
		//Get the rate of the period
		double rate = getRateofperiodIA(pAnualRate, pFrequencyDays);
		//Get the daily rate
		rate = rate / pFrequencyDays;
		// Return the daily rate
		return new BigDecimal(rate).divide(Constant.BD_ONE, 12, BigDecimal.ROUND_HALF_UP);
	}//Fin getDailyRateIA()
	
	/**
	 * This method gets the rate of the period for interest paid in advance
	 * @param pRate the nominal anual interest rate
	 * @param pFrequencyDays the frequency days
	 * @return the rate of the period
	 * @throws Exception When an error occurs in the operation
	 */
	public double getRateofperiodIA(BigDecimal pRate, int pFrequencyDays) throws Exception {
		//Get the interest rate
		double rate = pRate.doubleValue()/100.0;
		// Scales the annual rate to one period: 12% over 90 days on base 360 gives 0.03.
		rate = rate * pFrequencyDays / this.calculationBase.getYearBase();
		//Get the rate of the period paid in advance
		//Ip = i / (1+i)
		rate = rate / (1 + rate);
		// Rounding to 6 decimals here fixes the period rate before getDailyRateIA divides it by
		// the frequency days.
		BigDecimal rateAI = new BigDecimal(rate).divide(Constant.BD_ONE, 6, BigDecimal.ROUND_HALF_UP);
		rate = rateAI.doubleValue();
		// Return the rate of the period
		return rate;
	}//Fin getRateofperiodIA()

	//Getters of the class
	//*********************************************************************************************************
	public BigDecimal getDailyRate() {
		// Holds the rate from the most recent calculate call, or null before any call. This field
		// is shared, so an instance is not meant for concurrent use.
		return this.dailyRate;
	}
	
	public BigDecimal getInterescuota() {
		return interescuota;
	}
}//Fin Rate
