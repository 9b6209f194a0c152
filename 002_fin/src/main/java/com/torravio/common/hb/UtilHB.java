/*
 * Collects an HQL sentence and its named parameters, then runs it through the session returned by
 * Helper.getSession. Each setter stores a value under its name. getList creates the query, binds
 * every stored value, applies the read-only flag, an optional lock and the cache flag, and then
 * lists the rows. getObject builds on getList, so it fetches the whole result and keeps only the
 * first row.
 */
package com.torravio.common.hb;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.hibernate.query.Query;

import com.torravio.common.Helper;

/**
 * Ejecuta una sentencia HQL con parametros por nombre en la sesion del hilo.
 */
public class UtilHB {

	private String sentence;

	private boolean readonly;

	private LockMode lockMode;

	private String alias;

	/**
	 * Setting the same name twice keeps the last value, and the name keeps its first insertion
	 * position.
	 */
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public UtilHB() {
	}

	public UtilHB(String pSentence) {
		this.sentence = pSentence;
	}

	/** Sentencia que bloquea las filas del alias con el modo dado. */
	public UtilHB(String pSentence, LockMode pLockMode, String pAlias) {
		this.sentence = pSentence;
		this.lockMode = pLockMode;
		this.alias = pAlias;
	}

	public void setSentence(String pSentence) {
		this.sentence = pSentence;
		// Clearing here means values meant for an earlier sentence are not bound to this one; the
		// constructors start with an empty map anyway.
		this.parameters.clear();
	}

	public void setReadonly(boolean pReadonly) {
		this.readonly = pReadonly;
	}

	public void setString(String pName, String pValue) {
		parameters.put(pName, pValue);
	}

	public void setInteger(String pName, Integer pValue) {
		parameters.put(pName, pValue);
	}

	public void setBigDecimal(String pName, BigDecimal pValue) {
		parameters.put(pName, pValue);
	}

	public void setDate(String pName, Date pValue) {
		parameters.put(pName, pValue);
	}

	public void setTimestamp(String pName, Timestamp pValue) {
		parameters.put(pName, pValue);
	}

	/** El primer resultado de la sentencia, o null si no hay ninguno. */
	public Object getObject() {
		List<?> result = getList();
		return result.isEmpty() ? null : result.get(0);
	}

	public List getList() {
		return getList(false);
	}

	public List getList(boolean pCache) {
		Query<?> query = Helper.getSession().createQuery(sentence);
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			query.setParameter(parameter.getKey(), parameter.getValue());
		}
		query.setReadOnly(readonly);
		// The alias is only read when a lock mode was given.
		if (lockMode != null) {
			query.setLockMode(alias, lockMode);
		}
		query.setCacheable(pCache);
		return query.list();
	}
}
