package com.torravio.test;

import java.io.Serializable;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;

/**
 * Base H2 en memoria para las pruebas: cada clase de prueba abre la suya y crea sus filas con la
 * persistencia del programa.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void open(String pName) {
		HbSession.close();
		System.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + pName + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		System.setProperty("hibernate.hbm2ddl.auto", "create-drop");
	}

	/** Guarda las filas en una transaccion propia. */
	public static void save(Object... pBeans) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			Helper.beginTransaction();
			for (Object bean : pBeans) {
				Helper.saveOrUpdate(bean);
			}
			Helper.commitTransaction();
		} finally {
			Helper.closeSession();
		}
	}

	public static Object find(Class<?> pClass, Serializable pKey) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			return Helper.getBean(pClass, pKey);
		} finally {
			Helper.closeSession();
		}
	}

	public static Detail message(String pXml) throws Exception {
		return new Detail(new XMLParser(pXml));
	}
}
