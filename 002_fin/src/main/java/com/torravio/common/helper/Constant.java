package com.torravio.common.helper;

import java.math.BigDecimal;

/**
 * Constantes numericas de uso comun en los calculos financieros.
 */
public final class Constant {

	/** Cero. */
	public static final BigDecimal BD_ZERO = BigDecimal.ZERO;

	/** Uno; dividir para uno solo fija la escala y el redondeo. */
	public static final BigDecimal BD_ONE = BigDecimal.ONE;

	/** Menos uno, para cambiar el signo de un valor. */
	public static final BigDecimal BD_ONE_NEGATIVE = BigDecimal.ONE.negate();

	/** Cien, para pasar un porcentaje a fraccion. */
	public static final BigDecimal BD_ONE_HUNDRED = new BigDecimal(100);

	/** Subcuenta de la cuenta misma (sin cuota). */
	public static final Integer BD_SUBACCOUNT = Integer.valueOf(0);

	/** Decimales del valor en moneda oficial de un movimiento de provision. */
	public static final Integer ACC_ACCURACY = Integer.valueOf(2);

	/**
	 * Static values only; the class is never instantiated. The BigDecimal constants are immutable,
	 * so arithmetic on them returns new objects and leaves them unchanged.
	 */
	private Constant() {
	}
}
