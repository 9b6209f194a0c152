package com.torravio.fin.common;

/**
 * Interface para completar en caso de que se este grabando en TMOVCUENTA un Todo en un
 * item de la transacción. El wildcard se presenta para permitir realizar el llenado en
 * TMOVCUENTA de los campos provenientes de la solicitud cuando al en modo Template
 * vale un comodin en la cuenta,
 * 
 * 
 */
public interface WildCardTemplate {

	/**
	 * This is called once per item, before the item's own commands run.
	 */
	public void completeData(Item pItem) throws Exception;
}
