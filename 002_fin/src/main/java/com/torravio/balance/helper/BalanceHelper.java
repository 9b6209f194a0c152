package com.torravio.balance.helper;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.fin.Tbalance;

import java.util.Date;
import java.util.List;

/**
 * Consultas de saldos (TSALDOS).
 */
public class BalanceHelper {

	/**
	 * Overlap test: a row counts if it starts on or before dateto and is open or ends on or after
	 * datefrom. For a range 10 to 20, a row from 5 to 12 and an open row from 15 both match. No
	 * subaccount or currency filter, so all of them come back.
	 */
	private static final String HQL_BALANCE_ACCOUNTING = "from Tbalance t where t.pk.cpersona_compania = :company "
			+ " and t.pk.ccuenta = :account and t.pk.cgrupobalance = :balancegroup and t.pk.categoria = :category "
			+ " and t.fcontabledesde <= :dateto "
			+ " and (t.fcontablehasta is null or t.fcontablehasta >= :datefrom) "
			+ " order by t.fcontabledesde, t.pk.fhasta";

	public BalanceHelper() {
	}

	/**
	 * Saldos de la cuenta, categoria y grupo de balance vigentes en algun dia contable del rango
	 * pDatefrom a pDateto, ordenados por fecha contable desde.
	 */
	@SuppressWarnings("unchecked")
	public BalanceList<Tbalance> getBalanceAccounting(Integer pCompany, String pAccount, Date pDatefrom, Date pDateto,
			String pBalancegroup, String pCategory) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_BALANCE_ACCOUNTING);
		utilHB.setInteger("company", pCompany);
		utilHB.setString("account", pAccount);
		utilHB.setString("balancegroup", pBalancegroup);
		utilHB.setString("category", pCategory);
		utilHB.setDate("datefrom", pDatefrom);
		utilHB.setDate("dateto", pDateto);
		BalanceList<Tbalance> lbalance = new BalanceList<Tbalance>();
		// The query returns a raw list; every row is a Tbalance because of the from clause.
		lbalance.addAll((List<Tbalance>) utilHB.getList());
		return lbalance;
	}
}
