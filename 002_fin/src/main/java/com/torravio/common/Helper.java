/*
 * Keeps one Hibernate session and one transaction per thread, so the commands of a message share
 * them without passing them around. setSession must come before beginTransaction and before every
 * data call, since all of them go through getSession.
 */
package com.torravio.common;

import java.io.Serializable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Acceso a la base ligado al hilo: la sesion y la transaccion del mensaje en curso.
 */
public final class Helper {

	private static final ThreadLocal<Session> session = new ThreadLocal<Session>();

	private static final ThreadLocal<Transaction> transaction = new ThreadLocal<Transaction>();

	private Helper() {
	}

	public static Session getSession() {
		return session.get();
	}

	public static void setSession(Session pSession) {
		session.set(pSession);
	}

	public static boolean isSessionOpened() {
		return session.get() != null && session.get().isOpen();
	}

	public static void closeSession() {
		Session current = session.get();
		// Both thread slots are cleared before close, so a reused thread never sees this session
		// or transaction, even if close throws.
		session.remove();
		transaction.remove();
		if (current != null && current.isOpen()) {
			current.close();
		}
	}

	public static void beginTransaction() {
		transaction.set(getSession().beginTransaction());
	}

	public static void commitTransaction() {
		// Needs an earlier beginTransaction on this thread, or transaction.get() is null.
		transaction.get().commit();
	}

	public static void rollbackTransaction() {
		Transaction current = transaction.get();
		// Rolls back only an active transaction, so a call after commit or without begin does
		// nothing.
		if (current != null && current.isActive()) {
			current.rollback();
		}
	}

	/** Envia a la base lo pendiente de la sesion, sin cerrar la transaccion. */
	public static void flushTransaction() {
		getSession().flush();
	}

	public static Object getBean(Class<?> pClass, Serializable pKey) {
		return getSession().get(pClass, pKey);
	}

	public static void save(Object pBean) {
		getSession().save(pBean);
	}

	public static void save(String pEntityName, Object pBean) {
		getSession().save(pEntityName, pBean);
	}

	public static void saveOrUpdate(Object pBean) {
		getSession().saveOrUpdate(pBean);
	}

	public static void saveOrUpdate(String pEntityName, Object pBean) {
		getSession().saveOrUpdate(pEntityName, pBean);
	}

	public static void update(Object pBean) {
		getSession().update(pBean);
	}

	public static SQLQuery createSQLQuery(String pSql) {
		return getSession().createSQLQuery(pSql);
	}
}
