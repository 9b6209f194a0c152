package com.torravio.test;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;
import org.hibernate.query.Query;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;

/**
 * Base H2 en memoria para las pruebas: cada clase de prueba abre la suya y crea sus filas con la
 * persistencia del programa.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static void open(String pName) {
		// Each test class names its own in-memory database, so their rows stay apart.
		// DB_CLOSE_DELAY=-1 keeps the database alive after its last connection closes, so rows
		// saved by one session are still there for the next.
		HbSession.close();
		System.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + pName + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		// create-drop builds the schema from the mappings, so tests insert rows but never create
		// tables.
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

	/** Ejecuta sentencias SQL (filas de configuracion) en una transaccion propia. */
	public static void sql(String... pStatements) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			Helper.beginTransaction();
			for (String statement : pStatements) {
				Helper.createSQLQuery(statement).executeUpdate();
			}
			Helper.commitTransaction();
		} finally {
			Helper.closeSession();
		}
	}

	/** Carga un script SQL de filas de configuracion del classpath de pruebas. */
	public static void script(String pResource) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			Helper.getSession().doWork(connection -> {
				// The resource name is resolved against this class's package unless it starts with
				// a slash.
				try (Reader reader = new InputStreamReader(TestDatabase.class.getResourceAsStream(pResource),
						StandardCharsets.UTF_8)) {
					RunScript.execute(connection, reader);
				} catch (IOException e) {
					// The work callback may throw only SQLException, so a read failure is wrapped
					// in one.
					throw new SQLException(e);
				}
				// No Hibernate transaction is begun here, so the script's rows are committed on
				// the connection itself.
				connection.commit();
			});
		} finally {
			Helper.closeSession();
		}
	}

	/** Las filas de una consulta HQL; los parametros se nombran p0, p1, ... */
	public static List<?> list(String pHql, Object... pParameters) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			Query<?> query = Helper.getSession().createQuery(pHql);
			for (int i = 0; i < pParameters.length; i++) {
				// The HQL must name its parameters :p0, :p1 and so on, in the order they are
				// passed.
				query.setParameter("p" + i, pParameters[i]);
			}
			return query.list();
		} finally {
			Helper.closeSession();
		}
	}

	/** Las filas de una consulta HQL de varias columnas como texto: [[a, b], [c, d]]. */
	public static String rows(String pHql, Object... pParameters) throws Exception {
		List<String> rows = new ArrayList<String>();
		for (Object row : list(pHql, pParameters)) {
			// Each row must be an Object[]. A select of a single column yields plain values, and
			// this cast then fails.
			rows.add(Arrays.asList((Object[]) row).toString());
		}
		return rows.toString();
	}

	public static Object find(Class<?> pClass, Serializable pKey) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		try {
			return Helper.getBean(pClass, pKey);
		} finally {
			Helper.closeSession();
		}
	}

	/**
	 * Contabiliza el mensaje con FinancialTransaction, con los cambios dados, en una transaccion
	 * propia; devuelve su numero de mensaje.
	 */
	public static String post(Detail pDetail, ExchangeRequest... pExchanges) throws Exception {
		FinancialRequest request = pDetail.toFinancialRequest();
		// The given exchanges are appended after those the request already carries from the
		// message.
		request.getExchangeitems().addAll(Arrays.asList(pExchanges));
		return post(pDetail, request);
	}

	/** Contabiliza el pedido dado del mensaje (p. ej. toFinancialTemplate) en una transaccion propia. */
	public static String post(Detail pDetail, FinancialRequest pRequest) throws Exception {
		Helper.setSession(HbSession.getInstance().openSession());
		// The detail is set before the transaction begins and is reset to null in finally, on
		// success and failure alike.
		RequestData.setDetail(pDetail);
		try {
			Helper.beginTransaction();
			// The message number is read before commit. On any failure the transaction is rolled
			// back and the same exception is rethrown.
			String messageId = new FinancialTransaction(pRequest).getMessagenumber();
			Helper.commitTransaction();
			return messageId;
		} catch (Exception e) {
			Helper.rollbackTransaction();
			throw e;
		} finally {
			Helper.closeSession();
			RequestData.setDetail(null);
			TransactionHelper.clean();
		}
	}

	public static Detail message(String pXml) throws Exception {
		return new Detail(new XMLParser(pXml));
	}
}
