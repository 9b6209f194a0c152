package com.torravio.fin.acco;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.Item;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.TaccountidKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;

/**
 * Crea una cuenta automatica (contable, del subsistema de contabilidad) con el numero generado por
 * la estructura de cuenta automatica o el que se pide. La cuenta queda en memoria y su numero
 * (Taccountid) y su subcuenta (Tsubaccountid) se registran en la TransactionData del hilo, que la
 * transaccion graba antes de sus movimientos.
 */
public class AutomaticAccount {

	/**
	 * Joins the key parts for TransactionData. For example, company 2, account 1101 and subaccount
	 * 3 give 2^1101 and 2^1101^3.
	 */
	private static final String SEPARATOR = "^";

	public AutomaticAccount() {
	}

	/**
	 * Cuenta con la moneda, sucursal y oficina dadas, subcuenta 0; pInterBranch marca una cuenta
	 * de compensacion entre sucursales, que se crea igual. null si no se da numero de cuenta.
	 */
	public Taccount create(Integer pCompany, String pAccount, String pCurrency, Integer pBranch, Integer pOffice,
			boolean pInterBranch) throws Exception {
		if (isEmpty(pAccount)) {
			return null;
		}
		Taccount taccount = newAccount(pCompany, pAccount);
		taccount.setCmoneda(pCurrency);
		taccount.setCsucursal(pBranch);
		taccount.setCoficina(pOffice);
		register(taccount, Constant.BD_SUBACCOUNT);
		return taccount;
	}

	/**
	 * Cuenta del rubro: moneda, sucursal, oficina, area y estatus del movimiento (o de la solicitud
	 * cuando el movimiento no los tiene) y agrupacion contable automatica de su categoria. null si no
	 * se da numero de cuenta.
	 */
	public Taccount create(Integer pCompany, String pAccountnumber, Item pItem) throws Exception {
		if (isEmpty(pAccountnumber)) {
			return null;
		}
		Movement movement = pItem.getMovement();
		FinancialRequest freq = movement.getFinancialRequest();
		ItemRequest itemrequest = pItem.getItemrequest();
		Taccount taccount = newAccount(pCompany, pAccountnumber);
		String currency = movement.getCmoneda_cuenta();
		String status = movement.getCestatuscuenta();
		if (itemrequest != null) {
			// The movement's own currency and status win; the item request only fills what the
			// movement leaves null.
			currency = currency == null ? itemrequest.getAccountcurrency() : currency;
			status = status == null ? itemrequest.getAccountstatus() : status;
		}
		taccount.setCmoneda(currency);
		// Branch, office and area fall back to the origin of the request when the movement has
		// none.
		taccount.setCsucursal(movement.getCsucursal_cuenta() != null ? movement.getCsucursal_cuenta() : freq.getOriginBranch());
		taccount.setCoficina(movement.getCoficina_cuenta() != null ? movement.getCoficina_cuenta() : freq.getOriginOffice());
		taccount.setCarea(movement.getCarea() != null ? movement.getCarea() : freq.getArea());
		taccount.setCestatuscuenta(status);
		// The movement must carry its category detail; the grouping comes from there.
		taccount.setCagrupacioncontable(movement.getTcategorydetail().getCagrupacioncontable_automatica());
		// A movement without a subaccount registers under the default subaccount.
		register(taccount, movement.getSubcuenta() == null ? Constant.BD_SUBACCOUNT : movement.getSubcuenta());
		return taccount;
	}

	private Taccount newAccount(Integer pCompany, String pAccount) {
		// Every automatic account is keyed with the default expiry timestamp and belongs to the
		// accounting subsystem.
		Taccount taccount = new Taccount(new TaccountKey(pAccount, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany));
		taccount.setCsubsistema(SubsystemTypes.ACCOUNTING.getCode());
		return taccount;
	}

	/**
	 * Registra el numero de cuenta y la subcuenta generados para que la transaccion los grabe.
	 */
	private void register(Taccount pTaccount, Integer pSubaccount) {
		TransactionData transactionData = TransactionHelper.getTransactionData();
		String account = pTaccount.getPk().getCcuenta();
		Integer company = pTaccount.getPk().getCpersona_compania();
		String key = company + SEPARATOR + account;
		// Keys depend only on company, account and subaccount, so registering the same account
		// twice reuses the same entries.
		transactionData.getAccountsid().put(key, new Taccountid(new TaccountidKey(account, company)));
		transactionData.getSubAccountsid().put(key + SEPARATOR + pSubaccount,
				new Tsubaccountid(new TsubaccountidKey(account, company, pSubaccount)));
	}

	private boolean isEmpty(String pAccount) {
		// A number that is only whitespace counts as empty.
		return pAccount == null || pAccount.trim().length() == 0;
	}
}
