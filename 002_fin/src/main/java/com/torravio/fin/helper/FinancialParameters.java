package com.torravio.fin.helper;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * Parametros financieros: el archivo de configuracion "financial" (financial.properties).
 */
public final class FinancialParameters {

	private static final String CONFIG_NAME = "financial";

	/**
	 * Created eagerly. All state lives in the configuration, so the instance only serves getValue.
	 */
	private static final FinancialParameters instance = new FinancialParameters();

	private FinancialParameters() {
	}

	public static FinancialParameters getInstance() {
		return instance;
	}

	/**
	 * Resolved through PropertiesHandler on every call, not kept in a field.
	 */
	public static Configuration getConfig() {
		return PropertiesHandler.getConfig(CONFIG_NAME);
	}

	/**
	 * Valor de un parametro como texto; null si no esta definido.
	 */
	public String getValue(String pName) {
		return getConfig().getString(pName);
	}
}
