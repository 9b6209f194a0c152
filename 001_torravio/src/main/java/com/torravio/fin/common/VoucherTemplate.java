package com.torravio.fin.common;

import com.torravio.balance.Movement;
import com.torravio.common.RequestData;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.template.TemplateUtil;
import com.torravio.fin.template.enums.EnumWildCard;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.drools.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementación simplificada de Voucher para la generación de registros contables mediante plantillas. Su objetivo es
 * la ejecución de cada una de las partica por plantilla
 * 
 */
public class VoucherTemplate extends Voucher {

	private static final Logger log = LoggerFactory.getLogger(VoucherTemplate.class);

	/** La lista de items por código de grupo */
	private MultiMap itemsgroup = MultiValueMap.decorate(new HashMap());

	private List<TItem> templateitems = new ArrayList<TItem>();
	private TDetail tdetail = null;

	public VoucherTemplate(FinancialRequest pFinancialRequest, FinancialResponse pFinancialResponse,
			boolean pValidateRol, boolean pIsPrincipal, Object... pParameters) throws Exception {
		super(pFinancialRequest, pParameters);
		// The template flag stays false while the steps below run, and is set back to true only
		// after all of them finish.
		pFinancialRequest.setTemplate(false);

		// Obtener la plantilla
		this.setTemplate();

		// Ejecutar el start
		super.executeBeginCommands();

		// Completar detalle de transacción
		completeTransactionTpl();

		// Validar el rol si es necesario
		super.validateRoll(pValidateRol);

		// Calcular valores tarifarios y débitos
		calculateTariff();

		// Calcular debitamount para los items que requieren roll
		calculateDebitamount();

		// Verificar la disponibilidad para la fecha contable
		checkAccountingdateItems();

		// Ejecutar los items 'PROCESS'
		executeProcessCommands();

		// Ejecutar la finalización de cada uno de los items
		executeItemCommandTpl();

		// Ajustar los valores
		adjustAmountTpl();

		// Redondear para eliminar errores de decimales
		fixRound();

		// Registrar cada uno de los items
		registerItemsTpl();

		// Ejecutar el end de la transacción
		executeEndCommands();

		// Llenar el response solo si es el padre
		if (pIsPrincipal) {
			this.fillResponse(pFinancialResponse);
		}
		pFinancialRequest.setTemplate(true);
	}

	@Override
	/**
	 * 
	 * Calcula las cuentas de movimientos que generan cupo reversible. Complejidad: O(1)
	 * 
	 * @param account
	 *            La cuenta base para comparar
	 * @param item
	 *            El item
	 * @param movement
	 *            El movimiento
	 * @return
	 * @throws Exception
	 */
	protected String calculateOverdrawAmount(String account, Item item, Movement movement) throws Exception {
		// Only items that generate overdraft and have no template code count. The amount is added
		// while the account is unset or equals the item's account. The item's account is then
		// returned as the comparison base for the next call.
		if ("1".equals(item.getTItem().getGenerateoverdraft())
				&& StringUtils.isEmpty(item.getTItem().getCodetemplate())) {
			if ((account == null) || (account.compareTo(item.getMovement().getCcuenta()) == 0)) {
				super.overdraftamount = super.overdraftamount.add(movement.getValormonedacuenta());
			}
			account = item.getMovement().getCcuenta();
		}
		return account;
	}

	/**
	 * Obtiene la plantilla.
	 * 
	 * @throws Exception
	 */
	private void setTemplate() throws Exception {
		// This must run first because the rounding and adjustment steps read tdetail.
		this.tdetail = financialHelper.obtainTemplete(financialRequest.getSubsystem(), financialRequest.getTransaction(),
				financialRequest.getVersion(), financialRequest.getLanguage(), financialRequest.getCompany());
		this.templateitems = this.tdetail.getTItems();
	}

	/**
	 * Agrega los items de la plantilla o, si es reverso, los items a reversar.
	 * 
	 * @throws Exception
	 */
	private void completeTransactionTpl() throws Exception {
		if (!reverse) {
			addItemGroupTpl();
		} else {
			super.addItemReverse();
		}

	}

	/**
	 * Agrega items con grupo en plantilla. Para cada item solicitado crea una nueva entrada en la lista de items. Si se
	 * agrupa se realizará posteriormente la distribución respectiva
	 * 
	 * Complejidad(1)
	 * 
	 * @throws Exception
	 */
	private void addItemGroupTpl() throws Exception {
		List<ItemRequest> itemsRequest = financialRequest.getItems();
		/* Como los items puede estar fuera de secuencia se deben tomar todos los ítems */
		for (ItemRequest itemRequest : itemsRequest) {
			TItem itemTransaction = itemRequest.getTItem();
			TemplateUtil.getInstance().verifyExchange(financialRequest, itemRequest);
			TemplateUtil.getInstance().verifyAccountCompany(financialRequest, itemRequest);
			addItemTpl(itemRequest.getGroupTmpl(), itemTransaction, itemRequest);
		}
	}

	/**
	 * Agrega cada uno de los items con su respectivo grupo
	 * 
	 * @param pIndexGroup
	 * @param pItemTransaction
	 * @param pItemRequest
	 * @throws Exception
	 */
	private void addItemTpl(int pIndexGroup, TItem pItemTransaction, ItemRequest pItemRequest) throws Exception {
		Titemdefinition itemTransaction = createItemDefinition(pItemTransaction, pItemRequest);
		Item item = new Item(financialRequest, pItemRequest, itemTransaction, pItemTransaction, pIndexGroup);
		// The item goes into both collections: items serves the pair lookup, and itemsgroup drives
		// the command, rounding, adjustment and registration loops.
		items.add(item);
		itemsgroup.put(pIndexGroup, item);
	}

	/**
	 * Crea una nueva definición de un item de una transacción. A esta se atribuye el valor total requerido por el item
	 * en esa transacción.
	 * 
	 * Complejidad(1)
	 * 
	 * @param pItemTransaction
	 *            El TItem de la transacción
	 * @param pItemRequest
	 *            El ItemRequest con los datos de la solicitud
	 * 
	 */
	private Titemdefinition createItemDefinition(TItem pItemTransaction, ItemRequest pItemRequest) {
		TitemdefinitionKey itemKey = new TitemdefinitionKey(pItemTransaction.getSubsystem(),
				pItemTransaction.getCtransaction(), pItemTransaction.getVersion(), pItemTransaction.getCode());
		Titemdefinition titem = new Titemdefinition(itemKey, pItemRequest.getCategory(), pItemRequest.getBalancegroup(),
				financialRequest.getCompany(), pItemRequest.getDebitcredit(), "1");
		// A non-numeric template code throws NumberFormatException, while an empty one leaves the
		// template code null.
		titem.setCcodigoplantilla(
				!StringUtils.isEmpty(pItemTransaction.getCodetemplate()) ? Integer.valueOf(pItemTransaction
						.getCodetemplate()) : null);
		titem.setCconcepto(pItemRequest.getConcept());
		return titem;
	}

	/**
	 * Ejecuta el finalizador asociado a cada uno de los items.
	 * 
	 * Complejidad(n), n es el número de items
	 * 
	 * @throws Exception
	 */
	private void executeItemCommandTpl() throws Exception {

		// values() returns the items of every group in HashMap key order, not request order. Every
		// item sharing a group key is kept.
		Collection<?> itemscl = this.itemsgroup.values();
		Iterator<?> itc = itemscl.iterator();
		while (itc.hasNext()) {
			
			Item item = (Item) itc.next();
			
			String command;
			// Any failure looking up the wildcard for the account's subsystem, including a missing
			// account, means the item has no wildcard command.
			try {
				command = EnumWildCard.getWildCardTemplate(item.getMovement().getTaccount().getCsubsistema())
						.getCommand();
			} catch (Exception e) {
				command = "";
			}
			
			if (!StringUtils.isEmpty(command)) {
				// The named class must implement WildCardTemplate and have a public no-argument
				// constructor. A new instance is created for each item.
				WildCardTemplate wildCardTemplate = (WildCardTemplate) Class.forName(
						EnumWildCard.getWildCardTemplate(item.getMovement().getTaccount().getCsubsistema())
								.getCommand()).newInstance();

				wildCardTemplate.completeData(item);
			}
			item.ejecuteCommands();
			Wildcard.getInstance().complete(item.getMovement());
		}

	}

	/**
	 * Redondea los valores de los movimientos cuando la plantilla no requiere ajuste.
	 */
	private void fixRound() {
		// ACC movements keep full precision. The others take the currency's number of decimals,
		// rounding half up.
		if (!"1".equals(tdetail.getFixAdjustRound())) {
			Collection<?> itemscl = this.itemsgroup.values();
			Iterator<?> itc = itemscl.iterator();
			while (itc.hasNext()) {
				Item item = (Item) itc.next();
				Movement movement = item.getMovement();

				if (!"ACC".equals(item.getMovement().getCtiposaldocategoria())) {
					movement.setValormonedacuenta(movement.getValormonedacuenta().divide(Constant.BD_ONE,
							movement.getTcurrencyid().getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
					movement.setValormonedaoficial(movement.getValormonedaoficial().divide(Constant.BD_ONE,
							movement.getTcurrencyid().getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
					movement.setValormonedamovimiento(movement.getValormonedamovimiento().divide(Constant.BD_ONE,
							movement.getTcurrencyid().getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
				}
			}
		}
	}

	/**
	 * En el caso que se requieran ajustes será donde estos se realicen.
	 */
	private void adjustAmountTpl() {
		// This runs only when the template asks for adjustment, and fixRound covers the opposite
		// flag, so exactly one of the two rounds the movements.
		if ("1".equals(tdetail.getFixAdjustRound())) {
			Collection<?> itemscl = this.itemsgroup.values();
			Iterator<?> itc = itemscl.iterator();
			// These totals collect each movement's value before rounding minus its value after
			// rounding, so they hold what rounding removed. ACC movements are not rounded and add
			// nothing. For example, 10.005 stored as 10.01 adds -0.005.
			BigDecimal unBalanceOfficial = BigDecimal.ZERO;
			BigDecimal unBalanceAccount = BigDecimal.ZERO;
			// Credits add and debits subtract, using official values before rounding, so a
			// positive result means credits exceed debits.
			BigDecimal generalBalance = BigDecimal.ZERO;
			Movement debitMovement = null, creditMovement = null;
			while (itc.hasNext()) {
				Item item = (Item) itc.next();
				Movement movement = item.getMovement();
				unBalanceOfficial = unBalanceOfficial.add(movement.getValormonedaoficial());
				unBalanceAccount = unBalanceAccount.add(movement.getValormonedacuenta());
				generalBalance = "D".equals(movement.getDebitocredito()) ? generalBalance.subtract(movement
						.getValormonedaoficial()) : generalBalance.add(movement.getValormonedaoficial());
				if (!"ACC".equals(movement.getCtiposaldocategoria())) {
					// Only non-ACC movements compete here. The strict comparison keeps the first
					// of equal values as the largest debit or credit.
					if ("D".equals(movement.getDebitocredito())
							&& (debitMovement == null || movement.getValormonedaoficial().compareTo(
									debitMovement.getValormonedaoficial()) > 0)) {
						debitMovement = movement;
					} else if ("C".equals(movement.getDebitocredito())
							&& (creditMovement == null || movement.getValormonedaoficial().compareTo(
									creditMovement.getValormonedaoficial()) > 0)) {
						creditMovement = movement;
					}
					movement.setValormonedacuenta(movement.getValormonedacuenta().divide(Constant.BD_ONE,
							movement.getTcurrencyid().getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
					movement.setValormonedaoficial(movement.getValormonedaoficial().divide(Constant.BD_ONE,
							movement.getTcurrencyid().getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
					movement.setValormonedamovimiento(movement.getValormonedamovimiento().divide(Constant.BD_ONE,
							movement.getTcurrencyid().getNumerodecimales(), BigDecimal.ROUND_HALF_UP));
				}
				unBalanceOfficial = unBalanceOfficial.subtract(movement.getValormonedaoficial());
				unBalanceAccount = unBalanceAccount.subtract(movement.getValormonedacuenta());
			}
			// The difference is cut to two decimals whatever the currency. So -0.005 becomes
			// -0.01, and a total under half a unit of the second decimal becomes zero.
			unBalanceOfficial = unBalanceOfficial.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP);
			unBalanceAccount = unBalanceAccount.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP);
			// Un lado sin movimiento que no sea de devengo (ACC) no recibe el ajuste.
			if (unBalanceOfficial.compareTo(BigDecimal.ZERO) > 0) {
				if (generalBalance.compareTo(BigDecimal.ZERO) > 0 && debitMovement != null) {
					debitMovement.setValormonedacuenta(debitMovement.getValormonedacuenta().add(
							unBalanceAccount.abs()));
					debitMovement.setValormonedaoficial(debitMovement.getValormonedaoficial().add(
							unBalanceOfficial.abs()));
				} else if (generalBalance.compareTo(BigDecimal.ZERO) <= 0 && creditMovement != null) {
					creditMovement.setValormonedacuenta(creditMovement.getValormonedacuenta().add(
							unBalanceAccount.abs()));
					creditMovement.setValormonedaoficial(creditMovement.getValormonedaoficial().add(
							unBalanceOfficial.abs()));
				}
			} else {
				if (generalBalance.compareTo(BigDecimal.ZERO) > 0 && creditMovement != null) {
					creditMovement.setValormonedacuenta(creditMovement.getValormonedacuenta().subtract(
							unBalanceAccount.abs()));
					creditMovement.setValormonedaoficial(creditMovement.getValormonedaoficial().subtract(
							unBalanceOfficial.abs()));

				} else if (generalBalance.compareTo(BigDecimal.ZERO) <= 0 && debitMovement != null) {
					debitMovement.setValormonedacuenta(debitMovement.getValormonedacuenta().subtract(
							unBalanceAccount.abs()));
					debitMovement.setValormonedaoficial(debitMovement.getValormonedaoficial().subtract(
							unBalanceOfficial.abs()));
				}
			}
		}
	}

	/**
	 * Ejecutar el grabado de cada uno de los items. Complejidad(n)
	 * 
	 * @throws Exception
	 */
	private void registerItemsTpl() throws Exception {
		Collection<?> itemsCollectionGroup = this.itemsgroup.values();
		Iterator<?> iteratorItems = itemsCollectionGroup.iterator();
		boolean isCapital = false;
		while (iteratorItems.hasNext()) {
			Item item = (Item) iteratorItems.next();
			// This is set before the zero-value skip, so a skipped SAL item still keeps provision
			// calculation enabled.
			isCapital = isCapital || "SAL".equals(item.getMovement().getTcategorydetail().getCtiposaldocategoria());
			// A zero official value is skipped only when every condition holds. Reverses,
			// round-balance items and provision transactions are never skipped.
			if ((item.getMovement().getValormonedaoficial().compareTo(Constant.BD_ZERO) == 0)
					&& (!this.reverse && !item.getItemrequest().isRoundbalance() && !this.isTransactionProvision() && itf)) {
				continue;
			}
			completeCoupleAccountingCodeTpl(item);
			item.calculateOfficialValue();
			registerItemTpl(item);
			manageItemProvisionTpl(item);
			manageItemMultipleCashierTpl(item.getItemrequest(), item);
		}
		// Provision calculation stays on only if it was already requested and at least one SAL
		// item was seen.
		financialRequest.setCalculateprovision(financialRequest.isCalculateprovision() && isCapital);
	}

	/**
	 * Completa los códigos contables para ítem emparejado
	 * 
	 * @param pItem
	 * @throws Exception
	 */
	private void completeCoupleAccountingCodeTpl(Item pItem) throws Exception {
		if (!this.financialRequest.isCompletecoupleaccountingcode() || pItem.getTItem().getPairitem() == null) {
			return;
		}
		if (pItem.getMovement().getTcategorydetail().getCtiposaldocategoria().compareTo("ACC") != 0) {
			return;
		}
		// If several items match the pair code, the last match wins.
		for (Item item : items) {
			if (item.getTItem().getCode().compareTo(pItem.getTItem().getPairitem()) == 0) {
				pItem.getMovement().setCoupleaccountingcode(item.getMovement().getCodigocontable());
			}
		}

	}

	/**
	 * Agregar items para el manejo de caja múltiple
	 * 
	 * @param pItemRequest
	 * @param pItem
	 * @throws Exception
	 */
	private void manageItemMultipleCashierTpl(ItemRequest pItemRequest, Item pItem) throws Exception {
		if (pItemRequest.isMultiteller()) {
			String typeAffectCashier = pItemRequest.getTypeaffectcashier();
			// A null or empty type becomes empty. Matching ignores case and surrounding spaces,
			// and types other than C or E are ignored.
			typeAffectCashier = StringUtils.isEmpty(typeAffectCashier) ? "" : typeAffectCashier.trim().toUpperCase();
			if (typeAffectCashier.compareTo("C") == 0 || typeAffectCashier.compareTo("E") == 0) {
				pItem.setAffectcashier(typeAffectCashier);
				updateTmultiplCashier(pItem);
			}
		}
	}

	/**
	 * Registra el item y actualiza su saldo; si el item no graba saldo ajusta su fecha contable.
	 * 
	 * @param pItem
	 * @throws Exception
	 */
	private void registerItemTpl(Item pItem) throws Exception {
		// Provision transactions never update balances here. They fall to the else branch, which
		// acts only on items with savebalance "0".
		if (!"0".equals(pItem.getTItem().getSavebalance()) && !this.isTransactionProvision()) {
			Movement movement = pItem.getMovement();
			this.transactionData.addItems(pItem);
			String queryitems = RequestData.getDetail().findFieldByName("CONSULTARUBROS") == null ? null
					: (String) RequestData.getDetail().findFieldByName("CONSULTARUBROS").getValue();
			// Only the exact text "true" fills the query list.
			if ((queryitems != null) && (queryitems.compareTo("true") == 0)) {
				this.transactionData.getQitems().add(pItem);
			}
			super.updateTBalance(movement);
		} else {
			if ("0".equals(pItem.getTItem().getSavebalance())) {
				pItem.getMovement().setPostearsaldo("1");
				Date dateValue = RequestData.getDetail().findFieldByNameCreate("FECHACONTABLE").getRealDateValue();
				if (dateValue != null) {
					// The accounting date is only moved back, never forward. The request's
					// accounting and report dates change too, not just this movement's.
					if (pItem.getMovement().getFcontable().compareTo(dateValue) > 0) {
						pItem.getMovement().setFcontable(dateValue);
						financialRequest.setReportDate(null);
						financialRequest.setAccountingDate(dateValue);
						FinancialHelper.getInstance().completeReportDate(financialRequest, this.transactionData);
						pItem.getMovement().setFbalance(financialRequest.getReportDate());
					}
				}
			}
		}
	}

	/**
	 * Agregar items para el manejo de provisiones
	 * 
	 * @param pItem
	 * @throws Exception
	 */
	private void manageItemProvisionTpl(Item pItem) throws Exception {
		// Items outside these cases, such as reversed provision items that don't save movement,
		// are added to no list.
		if ("1".equals(pItem.getTItem().getSavemovement())
				|| (financialRequest.isAccountingProvision() && this.isTransactionProvision())) {
			this.transactionData.addItems(pItem);
		} else if (this.isTransactionProvision() && !reverse) {
			this.transactionData.addProvisionItems(pItem);
		}
	}

}
