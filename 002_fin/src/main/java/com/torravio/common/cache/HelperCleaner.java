package com.torravio.common.cache;

/**
 * Un helper con cache que se puede limpiar; la clase lo entrega con un metodo estatico sin
 * parametros (p.ej. getInstance).
 */
public interface HelperCleaner {

	/** Limpia el cache pType (el nombre del cache), o todos si pType es null. */
	void clean(String pType);

	/** Quita la clave pKey del cache pType. */
	void cleanKey(String pType, String pKey);
}
