package com.torravio.balance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.Helper;
import com.torravio.fin.common.Item;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Actualiza los saldos por fecha valor que uso la provision de un saldo: los vencidos a la fecha
 * valor de la provision se expiran (FinancialTransaction.expireBalances los elimina) y los demas
 * se graban (FinancialTransaction.saveValueDateBalances).
 */
public class ProvisionValueDateBalance {

	/**
	 * Same separator as BalanceData keys, so both kinds of key split the same way.
	 */
	private static final String SEPARATOR = "^";

	public ProvisionValueDateBalance() {
	}

	/**
	 * @param pProvisionItems rubros provisionados de un saldo; null si no hubo provision
	 * @param pValuedate fecha valor hasta la que se provisiono
	 */
	public void updateProvisionBalance(List<ProvisionItem> pProvisionItems, Date pValuedate) throws Exception {
		// No provision means no value date balances to touch.
		if (pProvisionItems == null) {
			return;
		}
		BalanceData balanceData = TransactionBalance.getBalanceData();
		for (ProvisionItem provisionItem : pProvisionItems) {
			if (provisionItem.getTvaluedatebalances() == null) {
				continue;
			}
			// Outside a transaction's balance data, rows are written or deleted at once through
			// the session.
			if (balanceData == null) {
				save(provisionItem, pValuedate);
				continue;
			}
			// Keys from getKey group the rows of one account and item, so a later provision of the
			// same item finds them.
			String key = getKey(provisionItem);
			Map<String, java.sql.Date> mupdate = balanceData.getMupdatevaluedatebalances();
			if (mupdate == null) {
				mupdate = new HashMap<String, java.sql.Date>();
				balanceData.setMupdatevaluedatebalances(mupdate);
			}
			// Una provision anterior de la misma clave en la transaccion hasta una fecha valor
			// menor: lo que registro y ya vencio se expira.
			java.sql.Date valuedate = BalanceData.toDate(pValuedate);
			java.sql.Date previous = mupdate.get(key);
			// A provision up to a later value date retires the rows an earlier one left for this
			// key. Dates are compared without time, and a null on either side skips this step.
			if (previous != null && valuedate != null && previous.before(valuedate)) {
				// This runs before the new rows are stored. Rows dated at or after pValuedate
				// stay, and a new row with the same date replaces them.
				balanceData.expireValueDateBalances(key, pValuedate);
			}
			for (Tvaluedatebalance tvaluedatebalance : provisionItem.getTvaluedatebalances()) {
				if (isExpired(tvaluedatebalance, pValuedate)) {
					balanceData.addExpireValueDateBalance(tvaluedatebalance);
				} else {
					balanceData.putValueDateBalance(key, tvaluedatebalance);
				}
			}
			// Stores this provision's date even when it is earlier than the one stored before.
			mupdate.put(key, valuedate);
		}
	}

	/** Vencido: su fecha valor hasta es anterior a la fecha valor de la provision. */
	private boolean isExpired(Tvaluedatebalance pTvaluedatebalance, Date pValuedate) {
		// A null date on either side never expires. A row ending on the value date itself is still
		// kept.
		Date fvalorhasta = pTvaluedatebalance.getPk().getFvalorhasta();
		return fvalorhasta != null && pValuedate != null
				&& BalanceData.toDate(fvalorhasta).before(BalanceData.toDate(pValuedate));
	}

	/** Sin datos de saldos de la transaccion: se graban o eliminan de inmediato. */
	private void save(ProvisionItem pProvisionItem, Date pValuedate) throws Exception {
		for (Tvaluedatebalance tvaluedatebalance : pProvisionItem.getTvaluedatebalances()) {
			if (isExpired(tvaluedatebalance, pValuedate)) {
				// Needs an open session on this thread; Helper.getSession returns null otherwise.
				Helper.getSession().delete(tvaluedatebalance);
			} else {
				Helper.saveOrUpdate(tvaluedatebalance.getClass().getName(), tvaluedatebalance);
			}
		}
	}

	/**
	 * Clave de los saldos por fecha valor de un rubro provisionado: compania, cuenta, subcuentas y
	 * moneda del movimiento de provision de ese rubro, y el rubro. Si la provision no genero
	 * movimiento para el rubro, el rubro y la identidad del rubro provisionado.
	 */
	private String getKey(ProvisionItem pProvisionItem) throws Exception {
		TransactionData transactionData = TransactionHelper.getTransactionData();
		// Only the first provision movement whose rubro equals the item builds the key.
		if (transactionData != null && transactionData.getProvisionItems() != null && pProvisionItem.getItem() != null) {
			for (Item item : transactionData.getProvisionItems()) {
				Movement movement = item.getMovement();
				if (pProvisionItem.getItem().equals(movement.getRubro())) {
					return movement.getCpersona_compania() + SEPARATOR + movement.getCcuenta() + SEPARATOR
							+ movement.getSubcuenta() + SEPARATOR + movement.getSsubcuenta() + SEPARATOR
							+ movement.getCmoneda_cuenta() + SEPARATOR + pProvisionItem.getItem();
				}
			}
		}
		// With no matching movement, the key carries the object's identity hash. Another
		// ProvisionItem object for the same item then gets a different key and does not expire
		// these rows.
		return SEPARATOR + pProvisionItem.getItem() + SEPARATOR + System.identityHashCode(pProvisionItem);
	}
}
