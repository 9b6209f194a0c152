package com.torravio.fin.helper;

/**
 * Grupos de balance (TGRUPOBALANCEID) que el codigo distingue por su codigo.
 */
public enum BalancegroupTypes {

	/**
	 * Only assets is singled out by code; the other groups have no constant.
	 */
	ASSETS("1");

	private String code;

	private BalancegroupTypes(String pCode) {
		this.code = pCode;
	}

	public String getCode() {
		return code;
	}
}
