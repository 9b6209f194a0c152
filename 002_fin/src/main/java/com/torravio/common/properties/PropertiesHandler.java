/*
 * Loads NAME.properties through Commons Configuration on the first request for a name and returns
 * that same object on every later call.
 */
package com.torravio.common.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Lee los archivos de configuracion NOMBRE.properties del classpath, una vez cada uno.
 */
public final class PropertiesHandler {

	private static final Map<String, Configuration> configs = new ConcurrentHashMap<String, Configuration>();

	private PropertiesHandler() {
	}

	public static Configuration getConfig(String pName) {
		// computeIfAbsent stores nothing when loading fails, so a later call tries the file again;
		// the lambda cannot throw the checked exception, hence the wrap.
		return configs.computeIfAbsent(pName, name -> {
			try {
				return new PropertiesConfiguration(name + ".properties");
			} catch (ConfigurationException e) {
				throw new IllegalStateException("NO SE PUEDE LEER " + name + ".properties", e);
			}
		});
	}
}
