package com.torravio.balance.common;

/**
 * Constantes de saldos y provisiones.
 */
public final class BalanceConstant {

	/**
	 * Tipo de devengamiento (accrualTo de la provision) que devenga hasta el pago: el interes se
	 * reparte en los dias de la base de calculo y no en los dias calendario.
	 */
	public static final String ACCRUAL_UP_PAYMENT = "PAGO";

	/**
	 * Not instantiable; ACCRUAL_UP_PAYMENT is compared with ProvisionItem.getAccrualTo.
	 */
	private BalanceConstant() {
	}
}
