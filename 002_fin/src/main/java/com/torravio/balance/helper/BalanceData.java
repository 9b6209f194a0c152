package com.torravio.balance.helper;

import com.torravio.balance.BalanceUpdate;
import com.torravio.common.ApplicationDates;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TbalanceKey;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;

import java.sql.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saldos tocados por una transaccion, hasta que FinancialTransaction los graba: los saldos
 * (Tbalance) por clave del saldo y fecha hasta de la fila, los saldos por fecha valor a grabar y
 * a expirar, y los saldos a provisionar por subsistema. Dos movimientos de una misma cuenta,
 * categoria, grupo de balance y moneda en un mensaje actualizan asi el mismo saldo.
 */
public class BalanceData {

	private static final String SEPARATOR = "^";

	/** Saldos de la transaccion: clave del saldo, fecha hasta de la fila, saldo actualizado. */
	private Map<String, Map<Date, BalanceUpdate>> mtransactionbalances;

	/** Saldos por fecha valor a grabar: clave, fecha valor hasta, saldo. */
	private Map<String, Map<Date, Tvaluedatebalance>> mvdtransactionbalances;

	/** Fecha valor hasta la que la provision actualizo los saldos por fecha valor de cada clave. */
	private Map<String, Date> mupdatevaluedatebalances;

	/** Saldos por fecha valor vencidos, a eliminar. */
	private BalanceListValueDate<Tvaluedatebalance> lexpirevaluedatebalances;

	public BalanceData() {
	}

	/**
	 * Clave de un saldo: compania, cuenta, subcuenta, ssubcuenta, categoria, grupo de balance y
	 * moneda, separados por "^".
	 */
	public static String getKey(TbalanceKey pKey) {
		// fhasta is left out: it is the key of the inner map, so every version of one balance
		// shares this key.
		return pKey.getCpersona_compania() + SEPARATOR + pKey.getCcuenta() + SEPARATOR + pKey.getSubcuenta()
				+ SEPARATOR + pKey.getSsubcuenta() + SEPARATOR + pKey.getCategoria() + SEPARATOR
				+ pKey.getCgrupobalance() + SEPARATOR + pKey.getCmoneda_cuenta();
	}

	/** La fecha sin hora, como la guardan las claves de los mapas. */
	public static Date toDate(java.util.Date pDate) {
		if (pDate == null) {
			return null;
		}
		// Drops the time of day in the default time zone, e.g. 10:30 on a day becomes midnight of
		// that day. Without this, two times on one day would be two map keys.
		return Date.valueOf(new Date(pDate.getTime()).toLocalDate());
	}

	public Map<String, Map<Date, BalanceUpdate>> getMtransactionbalances() {
		return mtransactionbalances;
	}

	public void setMtransactionbalances(Map<String, Map<Date, BalanceUpdate>> pMtransactionbalances) {
		this.mtransactionbalances = pMtransactionbalances;
	}

	public Map<String, Map<Date, Tvaluedatebalance>> getMvdtransactionbalances() {
		return mvdtransactionbalances;
	}

	public void setMvdtransactionbalances(Map<String, Map<Date, Tvaluedatebalance>> pMvdtransactionbalances) {
		this.mvdtransactionbalances = pMvdtransactionbalances;
	}

	public Map<String, Date> getMupdatevaluedatebalances() {
		return mupdatevaluedatebalances;
	}

	public void setMupdatevaluedatebalances(Map<String, Date> pMupdatevaluedatebalances) {
		this.mupdatevaluedatebalances = pMupdatevaluedatebalances;
	}

	/**
	 * Entrega los saldos por fecha valor a expirar y los quita de estos datos: quien los pide los
	 * elimina (FinancialTransaction.expireBalances), asi una transaccion siguiente con los mismos
	 * datos no los elimina otra vez. null si no hay.
	 */
	public BalanceListValueDate<Tvaluedatebalance> getLexpirevaluedatebalances() {
		// A second call returns null until more rows are added.
		BalanceListValueDate<Tvaluedatebalance> expired = this.lexpirevaluedatebalances;
		this.lexpirevaluedatebalances = null;
		return expired;
	}

	/**
	 * El saldo de la clave con la fecha hasta dada, o null si la transaccion no lo tiene.
	 */
	public BalanceUpdate getBalanceUpdate(String pKey, java.util.Date pFhasta) {
		if (this.mtransactionbalances == null) {
			return null;
		}
		Map<Date, BalanceUpdate> mbalance = this.mtransactionbalances.get(pKey);
		// A null pFhasta gives a null inner key, which finds nothing unless a row was stored with
		// a null fhasta.
		return mbalance == null ? null : mbalance.get(toDate(pFhasta));
	}

	/** Registra un saldo de la transaccion bajo su clave y la fecha hasta de su fila. */
	public void putBalanceUpdate(BalanceUpdate pBalanceUpdate) {
		if (this.mtransactionbalances == null) {
			// Insertion order is kept, so saving later follows the order in which balances were
			// first touched.
			this.mtransactionbalances = new LinkedHashMap<String, Map<Date, BalanceUpdate>>();
		}
		TbalanceKey key = pBalanceUpdate.getTbalance().getPk();
		Map<Date, BalanceUpdate> mbalance = this.mtransactionbalances.get(getKey(key));
		if (mbalance == null) {
			mbalance = new LinkedHashMap<Date, BalanceUpdate>();
			this.mtransactionbalances.put(getKey(key), mbalance);
		}
		// A second update with the same key and fhasta replaces the first.
		mbalance.put(toDate(key.getFhasta()), pBalanceUpdate);
	}

	/**
	 * Quita de la transaccion el saldo vigente dado, para que no se lea ni se grabe otra vez.
	 */
	public void removeVigentBalance(Tbalance pTbalance) {
		if (this.mtransactionbalances == null) {
			return;
		}
		Map<Date, BalanceUpdate> mbalance = this.mtransactionbalances.get(getKey(pTbalance.getPk()));
		if (mbalance == null) {
			return;
		}
		Iterator<BalanceUpdate> itr = mbalance.values().iterator();
		while (itr.hasNext()) {
			// Compared by reference: an equal but different Tbalance object is not removed.
			if (itr.next().getTbalance() == pTbalance) {
				itr.remove();
			}
		}
	}

	/**
	 * Saldos vigentes de la transaccion a provisionar para el subsistema: los de las cuentas del
	 * subsistema cuya categoria provisiona (provisiona "1" en el movimiento). Nunca null.
	 */
	public BalanceList<Tbalance> getProvisionBalances(String pSubsystem) {
		BalanceList<Tbalance> lbalance = new BalanceList<Tbalance>();
		if (this.mtransactionbalances == null) {
			return lbalance;
		}
		// Only the row stored under the default expiry date counts as vigent; older versions of
		// the balance are skipped.
		Date vigent = toDate(ApplicationDates.DEFAULT_EXPIRY_DATE);
		for (Map<Date, BalanceUpdate> mbalance : this.mtransactionbalances.values()) {
			BalanceUpdate bupdate = mbalance.get(vigent);
			// The movement that last updated the row decides; a null subsystem selects nothing.
			if (bupdate != null && bupdate.getMovement() != null
					&& "1".equals(bupdate.getMovement().getProvisiona())
					&& pSubsystem != null && pSubsystem.equals(bupdate.getTbalance().getCsubsistema())) {
				lbalance.add(bupdate.getTbalance());
			}
		}
		return lbalance;
	}

	/** Registra un saldo por fecha valor a grabar, bajo su clave y su fecha valor hasta. */
	public void putValueDateBalance(String pKey, Tvaluedatebalance pTvaluedatebalance) {
		if (this.mvdtransactionbalances == null) {
			this.mvdtransactionbalances = new LinkedHashMap<String, Map<Date, Tvaluedatebalance>>();
		}
		Map<Date, Tvaluedatebalance> mbalance = this.mvdtransactionbalances.get(pKey);
		if (mbalance == null) {
			mbalance = new LinkedHashMap<Date, Tvaluedatebalance>();
			this.mvdtransactionbalances.put(pKey, mbalance);
		}
		// A second row with the same key and fvalorhasta replaces the first.
		mbalance.put(toDate(pTvaluedatebalance.getPk().getFvalorhasta()), pTvaluedatebalance);
	}

	/**
	 * Pasa a expirar los saldos por fecha valor registrados para la clave con fecha valor hasta
	 * anterior a la dada.
	 */
	public void expireValueDateBalances(String pKey, java.util.Date pValuedate) {
		if (this.mvdtransactionbalances == null || this.mvdtransactionbalances.get(pKey) == null) {
			return;
		}
		Iterator<Tvaluedatebalance> itr = this.mvdtransactionbalances.get(pKey).values().iterator();
		while (itr.hasNext()) {
			Tvaluedatebalance tvaluedatebalance = itr.next();
			java.util.Date fvalorhasta = tvaluedatebalance.getPk().getFvalorhasta();
			// pValuedate must not be null here: Date.before throws on a null argument.
			if (fvalorhasta != null && toDate(fvalorhasta).before(toDate(pValuedate))) {
				// The row leaves the rows to save and goes to the rows to delete, so it is never
				// both saved and deleted.
				itr.remove();
				addExpireValueDateBalance(tvaluedatebalance);
			}
		}
	}

	/** Registra un saldo por fecha valor vencido, a eliminar. */
	public void addExpireValueDateBalance(Tvaluedatebalance pTvaluedatebalance) {
		if (this.lexpirevaluedatebalances == null) {
			this.lexpirevaluedatebalances = new BalanceListValueDate<Tvaluedatebalance>();
		}
		// Duplicates are skipped by equals, so one row is deleted only once.
		if (!this.lexpirevaluedatebalances.contains(pTvaluedatebalance)) {
			this.lexpirevaluedatebalances.add(pTvaluedatebalance);
		}
	}

	/** Olvida todos los saldos. */
	public void clean() {
		this.mtransactionbalances = null;
		this.mvdtransactionbalances = null;
		this.mupdatevaluedatebalances = null;
		this.lexpirevaluedatebalances = null;
	}
}
