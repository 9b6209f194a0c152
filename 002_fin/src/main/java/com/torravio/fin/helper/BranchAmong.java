/*
 * Mutable carrier for one amount moved between a debit side and a credit side, each located by
 * branch, office and area, together with the currency of that amount. Every field starts null and
 * stays null until its setter runs, and no setter checks its argument. The class defines no equals
 * or hashCode, so two instances with the same values are still distinct in sets and as map keys.
 */
package com.torravio.fin.helper;

import java.math.BigDecimal;

/**
 * Monto entre dos sucursales/oficinas (y areas) de un grupo de rubros, en moneda oficial.
 */
public class BranchAmong {

	private Integer debitbranch;

	private Integer debitoffice;

	private String debitarea;

	private Integer creditbranch;

	private Integer creditoffice;

	private String creditarea;

	/**
	 * Null until setAmount is called; getAmount returns the stored BigDecimal itself.
	 */
	private BigDecimal amount;

	private String currency;

	public Integer getDebitbranch() {
		return debitbranch;
	}

	public void setDebitbranch(Integer pDebitbranch) {
		this.debitbranch = pDebitbranch;
	}

	public Integer getDebitoffice() {
		return debitoffice;
	}

	public void setDebitoffice(Integer pDebitoffice) {
		this.debitoffice = pDebitoffice;
	}

	public String getDebitarea() {
		return debitarea;
	}

	public void setDebitarea(String pDebitarea) {
		this.debitarea = pDebitarea;
	}

	public Integer getCreditbranch() {
		return creditbranch;
	}

	public void setCreditbranch(Integer pCreditbranch) {
		this.creditbranch = pCreditbranch;
	}

	public Integer getCreditoffice() {
		return creditoffice;
	}

	public void setCreditoffice(Integer pCreditoffice) {
		this.creditoffice = pCreditoffice;
	}

	public String getCreditarea() {
		return creditarea;
	}

	public void setCreditarea(String pCreditarea) {
		this.creditarea = pCreditarea;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal pAmount) {
		this.amount = pAmount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String pCurrency) {
		this.currency = pCurrency;
	}
}
