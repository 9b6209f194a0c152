package com.torravio.fin.helper;

import com.torravio.balance.Movement;
import com.torravio.common.RequestData;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Field;
import com.torravio.fin.common.Item;
import com.torravio.hb.persistence.fin.Tbalancegroupid;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cuadre contable del mensaje: antes de grabar, los rubros de cada transaccion se acumulan en
 * moneda oficial por miembro de la ecuacion contable y por oficina-sucursal(-area) de la cuenta,
 * en el campo ACCOUNTINGVALIDATORBRANCH del mensaje, el mismo mapa que InterBranchProcess completa
 * con las compensaciones entre sucursales; asi el mapa lleva el cuadre de todo el mensaje.
 * Los grupos de balance hasta 5 se acumulan en el lado que suman (D o C); los mayores en su propio
 * codigo si tienen grupo contrario, o en su primer caracter mas el lado que suman (6D, 6C). Cada
 * movimiento suma su valor si aumenta el saldo de su grupo y lo resta si no.
 */
public class AccountingValidator {

	private static final Logger log = LoggerFactory.getLogger(AccountingValidator.class);

	private static final String BRANCH_FIELDNAME = "ACCOUNTINGVALIDATORBRANCH";

	public AccountingValidator() {
	}

	/**
	 * Acumula los rubros en el mapa del mensaje; no hace nada fuera de un mensaje. No cuentan los
	 * rubros que la plantilla marca para no grabar (savemovement "0").
	 */
	public void addItemsToMap(List<Item> pItems) throws Exception {
		// Null outside a message; then nothing is accumulated.
		Map<String, Map<String, BigDecimal>> mGroupsBranch = getGroupsBranch();
		if (mGroupsBranch == null) {
			return;
		}
		for (Item item : pItems) {
			// Items with no template are always counted.
			if (item.getTItem() != null && "0".equals(item.getTItem().getSavemovement())) {
				continue;
			}
			updateAccountingBranch(item.getMovement(), mGroupsBranch);
		}
	}

	/**
	 * Inter branch general: cuando el origen de la solicitud no es la oficina de ninguna de las
	 * cuentas de los rubros, el origen pasa a ser la cuenta del primer rubro del grupo 0 y se marca
	 * en todos los rubros (FinancialHelper.completeInterBranch); luego acumula como addItemsToMap.
	 */
	public void generateInterBranch(List<Item> pItems) throws Exception {
		FinancialRequest frq = TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest();
		String origin = FinancialHelper.getInstance().obtainstrInterBranch(frq);
		boolean ismainofficeinrequest = false;
		MultiMap itemsgroup = MultiValueMap.decorate(new HashMap());
		for (Item item : pItems) {
			itemsgroup.put(item.getGroup(), item);
			// Exact string compare of the origin with each item's account office-branch-area; one
			// match keeps the origin.
			if (origin.compareTo(item.getAccountbrncoffcarea()) == 0) {
				ismainofficeinrequest = true;
			}
		}
		FinancialHelper.getInstance().completeInterBranch(ismainofficeinrequest, itemsgroup, frq);
		// Accumulates only after completeInterBranch has marked the items.
		addItemsToMap(pItems);
	}

	private void updateAccountingBranch(Movement pMovement, Map<String, Map<String, BigDecimal>> pGroupsBranch) {
		Tbalancegroupid tbalancegroup = pMovement.getTbalancegroupid();
		String member;
		// The balance group code must be numeric, or Integer.valueOf throws. Group 2 with suma C
		// goes to C; group 61 with suma D and no contrary group goes to 6D.
		if (Integer.valueOf(pMovement.getCgrupobalance()) <= 5) {
			member = tbalancegroup.getSuma();
		} else if (tbalancegroup.getCgrupobalance_contrario() != null) {
			member = pMovement.getCgrupobalance();
		} else {
			member = pMovement.getCgrupobalance().substring(0, 1) + tbalancegroup.getSuma();
		}
		String officeBranch = FinancialHelper.getInstance().obtainstrInterBranch(pMovement);
		// A movement with no official-currency value adds zero but still creates its entries.
		BigDecimal value = pMovement.getValormonedaoficial() == null ? BigDecimal.ZERO : pMovement.getValormonedaoficial();
		Map<String, BigDecimal> groupBranch = pGroupsBranch.get(member);
		if (groupBranch == null) {
			groupBranch = new HashMap<String, BigDecimal>();
			pGroupsBranch.put(member, groupBranch);
		}
		BigDecimal balanceBranch = groupBranch.get(officeBranch) == null ? BigDecimal.ZERO : groupBranch.get(officeBranch);
		// With balance 100 and value 30, the result is 130 when the movement adds and 70 when it
		// does not.
		groupBranch.put(officeBranch, pMovement.isAdd() ? balanceBranch.add(value) : balanceBranch.subtract(value));
	}

	/**
	 * Mapa miembro -> oficina-sucursal -> saldo del mensaje en curso; null fuera de un mensaje. Un
	 * valor de otro tipo en el campo se reemplaza por un mapa nuevo.
	 */
	private Map<String, Map<String, BigDecimal>> getGroupsBranch() {
		if (RequestData.getDetail() == null) {
			return null;
		}
		// Every transaction of the message reads this same field, so sums build up across them.
		Field control = RequestData.getDetail().findFieldByNameCreate(BRANCH_FIELDNAME);
		Map<String, Map<String, BigDecimal>> mGroupsBranch = null;
		try {
			// The generic cast is unchecked. Only a value that is not a Map is replaced; a Map of
			// other types passes here.
			mGroupsBranch = (Map<String, Map<String, BigDecimal>>) control.getValue();
		} catch (ClassCastException e) {
			log.debug(e.getMessage());
		}
		if (mGroupsBranch == null) {
			mGroupsBranch = new HashMap<String, Map<String, BigDecimal>>();
			control.setValue(mGroupsBranch);
		}
		return mGroupsBranch;
	}
}
