package com.torravio.balance.helper.provision;

import com.torravio.balance.helper.BalanceListValueDate;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;

/**
 * Rubro a provisionar de un saldo: lo arma la transaccion de provision (Transaction) con el rubro
 * y su definicion, y lo completa el comando de provision del subsistema con el interes, el ajuste,
 * el saldo base, la tasa diaria, el tipo de devengamiento, el estado de la operacion y los saldos
 * por fecha valor usados. GeneralProvision contabiliza un rubro por cada uno.
 */
public class ProvisionItem {

	private Integer item;

	private Titemdefinition titemdefinition;

	private BigDecimal interest;

	private BigDecimal adjustment;

	private BigDecimal balance;

	private BigDecimal dailyRate;

	private String accrualTo;

	private String operationstatus;

	private BalanceListValueDate<Tvaluedatebalance> tvaluedatebalances;

	public ProvisionItem() {
	}

	/** Codigo del rubro. */
	public Integer getItem() {
		// Matched by equals against the provision movement's rubro to build the value date key. A
		// null item always gives the fallback key.
		return item;
	}

	public void setItem(Integer pItem) {
		this.item = pItem;
	}

	/**
	 * Item and definition are the only values this class lets callers set.
	 */
	public void setTitemdefinition(Titemdefinition pTitemdefinition) {
		this.titemdefinition = pTitemdefinition;
	}

	/** Interes provisionado, monto del rubro. */
	public BigDecimal getInterest() {
		return interest;
	}

	/** Ajuste de interes. */
	public BigDecimal getAdjustment() {
		return adjustment;
	}

	/** Saldo sobre el que se calculo el interes. */
	public BigDecimal getBalance() {
		return balance;
	}

	public BigDecimal getDailyRate() {
		// ProvisionBalance copies it to tasadia only when it is not null.
		return dailyRate;
	}

	/** Tipo de devengamiento (ver BalanceConstant.ACCRUAL_UP_PAYMENT). */
	public String getAccrualTo() {
		// Compared with BalanceConstant.ACCRUAL_UP_PAYMENT.
		return accrualTo;
	}

	public String getOperationstatus() {
		return operationstatus;
	}

	/** Saldos por fecha valor usados en el calculo; null si el rubro no se contabiliza. */
	public BalanceListValueDate<Tvaluedatebalance> getTvaluedatebalances() {
		// ProvisionValueDateBalance skips the item when this is null.
		return tvaluedatebalances;
	}
}
