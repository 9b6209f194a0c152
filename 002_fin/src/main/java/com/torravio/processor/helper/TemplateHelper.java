package com.torravio.processor.helper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.hb.persistence.gene.Ttemplateformat;
import com.torravio.hb.persistence.gene.TtemplateformatKey;

/**
 * Cache del procesador: si la plantilla de una transaccion esta activada (Ttemplateformat vigente
 * con activado = "1"), por subsistema^transaccion^version^idioma^compania. UploadTemplateFile
 * quita la clave de mTemplateActivateList al cargar la plantilla.
 */
public final class TemplateHelper implements HelperCleaner {

	private static final Logger log = LoggerFactory.getLogger(TemplateHelper.class);

	private static final String separator = "^";

	private static TemplateHelper cache;

	private final Map<String, Boolean> mTemplateActivateList = new HashMap<String, Boolean>();

	private TemplateHelper() {
	}

	/**
	 * Lazily created singleton. The lock on the class makes the first creation happen only once.
	 */
	public static TemplateHelper getInstance() {
		synchronized (TemplateHelper.class) {
			if (cache == null) {
				cache = new TemplateHelper();
			}
		}
		return cache;
	}

	/**
	 * Si la plantilla de la transaccion esta activada; sin cabecera vigente, no lo esta.
	 */
	public boolean isActivated(String pSubsystem, String pTransaction, String pVersion, String pLanguage,
			Integer pCompany) {
		// Nulls enter the key as "null". Example: 04^3001^01^ES^2 for subsystem 04, transaction
		// 3001, version 01, language ES, company 2.
		String key = pSubsystem + separator + pTransaction + separator + pVersion + separator + pLanguage + separator
				+ pCompany;
		// The lock also covers the database read, so callers asking for other keys wait. clean and
		// cleanKey lock this same map.
		synchronized (mTemplateActivateList) {
			Boolean activated = mTemplateActivateList.get(key);
			// Inactive results are cached too, so a template activated later is seen only after
			// its key is removed.
			if (activated == null) {
				Ttemplateformat format = (Ttemplateformat) Helper.getBean(Ttemplateformat.class, new TtemplateformatKey(
						pLanguage, pCompany, pSubsystem, pTransaction, pVersion, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
				activated = format != null && "1".equals(format.getActivado());
				mTemplateActivateList.put(key, activated);
			}
			return activated;
		}
	}

	/**
	 * Limpia el cache pType (el nombre de un campo Map de esta clase), o todos si es null; un
	 * nombre desconocido solo se registra.
	 */
	public void clean(String pType) {
		// pType is matched against field names, so the only map name here is
		// "mTemplateActivateList". Fields that are not maps are skipped.
		try {
			for (Field f : getClass().getDeclaredFields()) {
				if (pType == null || f.getName().equals(pType)) {
					Object obj = f.get(this);
					if (obj instanceof Map) {
						synchronized (obj) {
							((Map<?, ?>) obj).clear();
						}
					}
				}
			}
		} catch (Exception e) {
			log.warn("No se pudo limpiar el cache de " + pType, e);
		}
	}

	/**
	 * Quita la clave pKey del cache pType (el nombre de un campo Map de esta clase).
	 */
	public void cleanKey(String pType, String pKey) {
		// An unknown pType throws NoSuchFieldException, which is logged and ignored.
		try {
			Object obj = getClass().getDeclaredField(pType).get(this);
			if (obj instanceof Map) {
				synchronized (obj) {
					((Map<?, ?>) obj).remove(pKey);
				}
			}
		} catch (Exception e) {
			log.warn("No se pudo limpiar el cache de " + pType, e);
		}
	}
}
