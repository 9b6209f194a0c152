/*
 * Holds one accumulated balance line between branches: the account's branch, office and area, the
 * counterpart's branch, office and area, the currency and an amount. It does no arithmetic itself.
 * Whatever fills it sets each field through the setters and reads back the account branch and
 * office, the amount and the currency.
 */
package com.torravio.fin.helper;

import java.math.BigDecimal;

/**
 * Saldo acumulado de una cuenta entre sucursales: la sucursal/oficina/area de la cuenta, la de la
 * contraparte, la moneda y el monto en moneda oficial.
 */
public class ResumeBranchAmong {

	private Integer accountbranch;

	private Integer accountoffice;

	private String accountarea;

	private Integer branch;

	private Integer office;

	private String area;

	/**
	 * Starts as null until setAmount is called, so a reader cannot assume zero.
	 */
	private BigDecimal amount;

	private String currency;

	public Integer getAccountbranch() {
		return accountbranch;
	}

	public void setAccountbranch(Integer pAccountbranch) {
		this.accountbranch = pAccountbranch;
	}

	public Integer getAccountoffice() {
		return accountoffice;
	}

	public void setAccountoffice(Integer pAccountoffice) {
		this.accountoffice = pAccountoffice;
	}

	public void setAccountarea(String pAccountarea) {
		this.accountarea = pAccountarea;
	}

	public void setBranch(Integer pBranch) {
		this.branch = pBranch;
	}

	public void setOffice(Integer pOffice) {
		this.office = pOffice;
	}

	public void setArea(String pArea) {
		this.area = pArea;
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
