package com.torravio.balance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TbalanceKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Saldo (TSALDOS) de la cuenta, categoria, grupo de balance y moneda de un movimiento. El saldo
 * vigente tiene fhasta = ApplicationDates.DEFAULT_EXPIRY_DATE; un movimiento de una fecha contable
 * posterior al inicio del vigente cierra una copia con los valores anteriores (fhasta el dia
 * anterior) y el vigente pasa a empezar en la fecha del movimiento. Los saldos quedan en los
 * datos de saldos de la transaccion (BalanceData) y FinancialTransaction.saveBalances los graba.
 */
public class Balance {

	/**
	 * Selects one balance by its full key; callers always pass DEFAULT_EXPIRY_DATE as fhasta to
	 * get the one in force.
	 */
	private static final String HQL_BALANCE = "from Tbalance t where t.pk.cpersona_compania = :company "
			+ " and t.pk.ccuenta = :account and t.pk.subcuenta = :subaccount and t.pk.ssubcuenta = :ssubaccount "
			+ " and t.pk.categoria = :category and t.pk.cgrupobalance = :balancegroup "
			+ " and t.pk.cmoneda_cuenta = :currency and t.pk.fhasta = :fhasta";

	/**
	 * Latest start among the balances in force of the whole account; HQL_ACCOUNTING_DATE_BALANCE
	 * narrows it to the movement's own balance.
	 */
	private static final String HQL_ACCOUNTING_DATE = "select max(t.fcontabledesde) from Tbalance t "
			+ " where t.pk.cpersona_compania = :company and t.pk.ccuenta = :account and t.pk.fhasta = :fhasta";

	private static final String HQL_ACCOUNTING_DATE_BALANCE = HQL_ACCOUNTING_DATE
			+ " and t.pk.subcuenta = :subaccount and t.pk.ssubcuenta = :ssubaccount and t.pk.categoria = :category "
			+ " and t.pk.cgrupobalance = :balancegroup and t.pk.cmoneda_cuenta = :currency";

	/** Movimiento que actualiza el saldo. */
	protected final Movement movement;

	/** La fecha contable se valida con todos los saldos de la cuenta y no solo con el del movimiento. */
	private final boolean account;

	/** Saldo vigente del movimiento; se busca al pedirlo. */
	private Tbalance tbalance;

	public Balance(Movement pMovement) {
		this(pMovement, false);
	}

	/**
	 * @param pMovement movimiento
	 * @param pAccount true si validateAcountingdate mira todos los saldos vigentes de la cuenta;
	 *            false, solo el saldo del movimiento
	 */
	public Balance(Movement pMovement, boolean pAccount) {
		this.movement = pMovement;
		this.account = pAccount;
	}

	/**
	 * El saldo vigente del movimiento: el que la transaccion ya tiene, o el de la base, o uno
	 * nuevo en cero desde la fecha contable del movimiento (sin registrarlo en la transaccion).
	 */
	public Tbalance getTbalance() throws Exception {
		// The balance is fixed on the first call; later changes to the movement's key fields do
		// not change it.
		if (this.tbalance == null) {
			TbalanceKey key = getVigentKey();
			// A pending update of this transaction comes before the stored row, so two movements
			// on the same balance in one transaction accumulate.
			BalanceData balanceData = TransactionBalance.getBalanceData();
			BalanceUpdate bupdate = balanceData == null ? null
					: balanceData.getBalanceUpdate(BalanceData.getKey(key), ApplicationDates.DEFAULT_EXPIRY_DATE);
			if (bupdate != null) {
				this.tbalance = bupdate.getTbalance();
			} else {
				this.tbalance = findVigentBalance(key);
			}
			// A created balance is not registered here; only update puts it in the transaction.
			if (this.tbalance == null) {
				this.tbalance = createBalance(key);
			}
		}
		return this.tbalance;
	}

	/**
	 * Aplica el movimiento al saldo vigente: si el movimiento es de una fecha contable posterior al
	 * inicio del saldo, cierra antes una copia con los valores anteriores. Completa los datos de la
	 * cuenta y suma o resta los valores segun el movimiento (Movement.isAdd). Los saldos cambiados
	 * quedan en los datos de saldos de la transaccion; sin ellos se graban de inmediato.
	 */
	public void update() throws Exception {
		Tbalance vigent = getTbalance();
		List<BalanceUpdate> changed = new ArrayList<BalanceUpdate>();
		Date fcontable = BalanceData.toDate(this.movement.getFcontable());
		// Only a strictly later date closes a copy; a movement on the start day just updates.
		// Example: balance in force from day 3, movement on day 10: the copy ends on day 9 and the
		// balance in force starts on day 10.
		if (fcontable != null && vigent.getFcontabledesde() != null
				&& BalanceData.toDate(vigent.getFcontabledesde()).before(fcontable)) {
			// Must run before updateValues, so the closed copy keeps the amounts prior to this
			// movement.
			changed.add(new BalanceUpdate(expire(vigent, fcontable), this.movement));
		}
		getAccountData(vigent);
		updateValues(vigent);
		BalanceUpdate bupdate = new BalanceUpdate(vigent, this.movement);
		ItemRequest itemRequest = this.movement.getItemRequest();
		// A null item request means neither expire nor keep the category.
		bupdate.setExpireCategory(itemRequest != null && itemRequest.isExpirecategory());
		// Computed after updateValues, so it looks at the balances left by this movement; null
		// balances count as zero.
		bupdate.setDeleteCategory(isZero(vigent.getSaldomonedacuenta()) && isZero(vigent.getSaldomonedaoficial())
				&& (itemRequest == null || !itemRequest.isKeepcategory()));
		changed.add(bupdate);
		BalanceData balanceData = TransactionBalance.getBalanceData();
		// The closed copy is registered or saved before the balance in force.
		for (BalanceUpdate update : changed) {
			if (balanceData != null) {
				balanceData.putBalanceUpdate(update);
			} else {
				Helper.saveOrUpdate(update.getTbalance().getClass().getName(), update.getTbalance());
			}
		}
	}

	/**
	 * Completa el saldo con los datos de la cuenta que trae el movimiento: subsistema, producto,
	 * estatus, clasificacion y agrupacion contable, codigos contables, sucursal y oficina, tipo de
	 * saldo, fechas de inicio y vencimiento y usuario. Los datos que el movimiento no trae se
	 * conservan.
	 */
	public void getAccountData(Tbalance pTbalance) throws Exception {
		pTbalance.setCsubsistema(nvl(this.movement.getCsubsistema(), pTbalance.getCsubsistema()));
		pTbalance.setCgrupoproducto(nvl(this.movement.getCgrupoproducto(), pTbalance.getCgrupoproducto()));
		pTbalance.setCproducto(nvl(this.movement.getCproducto(), pTbalance.getCproducto()));
		pTbalance.setCestatuscuenta(nvl(this.movement.getCestatuscuenta(), pTbalance.getCestatuscuenta()));
		pTbalance.setCclasificacioncontable(nvl(this.movement.getCclasificacioncontable(),
				pTbalance.getCclasificacioncontable()));
		if (this.movement.getTaccount() != null) {
			pTbalance.setCagrupacioncontable(nvl(this.movement.getTaccount().getCagrupacioncontable(),
					pTbalance.getCagrupacioncontable()));
		}
		pTbalance.setCodigocontable(nvl(this.movement.getCodigocontable(), pTbalance.getCodigocontable()));
		pTbalance.setCodigocontable_contraparte(nvl(this.movement.getCoupleaccountingcode(),
				pTbalance.getCodigocontable_contraparte()));
		pTbalance.setCsucursal(nvl(this.movement.getCsucursal_cuenta(), pTbalance.getCsucursal()));
		pTbalance.setCoficina(nvl(this.movement.getCoficina_cuenta(), pTbalance.getCoficina()));
		String balancetype = this.movement.getCtiposaldocategoria();
		// The movement's own balance type wins over the category detail's.
		if (balancetype == null && this.movement.getTcategorydetail() != null) {
			balancetype = this.movement.getTcategorydetail().getCtiposaldocategoria();
		}
		pTbalance.setCtiposaldocategoria(nvl(balancetype, pTbalance.getCtiposaldocategoria()));
		// Principal is set to "1" only when the balance has none.
		pTbalance.setPrincipal(nvl(pTbalance.getPrincipal(), "1"));
		pTbalance.setFinicio(nvl(this.movement.getBeginningdate(), pTbalance.getFinicio()));
		pTbalance.setFvencimiento(nvl(this.movement.getFvencimiento(), pTbalance.getFvencimiento()));
		pTbalance.setCusuario(nvl(this.movement.getCusuario(), pTbalance.getCusuario()));
	}

	/**
	 * Fecha contable que exige la cuenta: la ultima fecha desde la que rigen sus saldos vigentes
	 * (de toda la cuenta o solo el del movimiento, segun el constructor), si es posterior a la
	 * fecha contable del movimiento (la cuenta ya se proceso para esa fecha); null si la cuenta
	 * admite la fecha del movimiento.
	 */
	public Date validateAcountingdate() throws Exception {
		UtilHB utilHB = new UtilHB(this.account ? HQL_ACCOUNTING_DATE : HQL_ACCOUNTING_DATE_BALANCE);
		TbalanceKey key = getVigentKey();
		utilHB.setInteger("company", key.getCpersona_compania());
		utilHB.setString("account", key.getCcuenta());
		utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		if (!this.account) {
			utilHB.setInteger("subaccount", key.getSubcuenta());
			utilHB.setInteger("ssubaccount", key.getSsubcuenta());
			utilHB.setString("category", key.getCategoria());
			utilHB.setString("balancegroup", key.getCgrupobalance());
			utilHB.setString("currency", key.getCmoneda_cuenta());
		}
		utilHB.setReadonly(true);
		// An account without balances in force yields no maximum (null) and accepts any date.
		Date accountdate = BalanceData.toDate((java.util.Date) utilHB.getObject());
		Date fcontable = BalanceData.toDate(this.movement.getFcontable());
		// An equal date is accepted; only a strictly later start refuses the movement.
		if (accountdate != null && fcontable != null && accountdate.after(fcontable)) {
			return accountdate;
		}
		return null;
	}

	/**
	 * Suma o resta al saldo los valores del movimiento en moneda de la cuenta y oficial, y aplica
	 * la provision diaria que pide el rubro (en cero o la transferida).
	 */
	protected void updateValues(Tbalance pTbalance) throws Exception {
		pTbalance.setSaldomonedacuenta(apply(pTbalance.getSaldomonedacuenta(), this.movement.getValormonedacuenta()));
		pTbalance.setSaldomonedaoficial(apply(pTbalance.getSaldomonedaoficial(), this.movement.getValormonedaoficial()));
		ItemRequest itemRequest = this.movement.getItemRequest();
		if (itemRequest != null) {
			if (itemRequest.isUpdateDailyProvisionToZero()) {
				pTbalance.setProvisiondia(Constant.BD_ZERO);
			} else if (itemRequest.getTransferDailyProvision() != null) {
				pTbalance.setProvisiondia(itemRequest.getTransferDailyProvision());
			}
		}
	}

	/**
	 * pBalance mas o menos pValue segun el movimiento sume o reste. El valor va sin signo y
	 * redondeado a los decimales de la moneda, como se graba el movimiento.
	 */
	protected BigDecimal apply(BigDecimal pBalance, BigDecimal pValue) {
		// A null balance counts as zero; a null value leaves it unchanged.
		BigDecimal balance = pBalance == null ? Constant.BD_ZERO : pBalance;
		if (pValue == null) {
			return balance;
		}
		// The sign of the value is dropped; direction comes only from isAdd, so completeSign must
		// run first. Example: balance 100.00, value -25.005, 2 decimals, subtracting: 100.00 -
		// 25.01 = 74.99.
		BigDecimal value = pValue.abs();
		if (this.movement.getTcurrencyid() != null && this.movement.getTcurrencyid().getNumerodecimales() != null) {
			value = value.setScale(this.movement.getTcurrencyid().getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
		}
		return this.movement.isAdd() ? balance.add(value) : balance.subtract(value);
	}

	/**
	 * Cierra el saldo vigente el dia anterior a pDate: devuelve una copia con los valores actuales y
	 * fhasta y fcontablehasta el dia anterior, y el vigente pasa a empezar en pDate.
	 */
	private Tbalance expire(Tbalance pVigent, Date pDate) throws Exception {
		Dates daybefore = new Dates(pDate);
		daybefore.addField(Calendar.DAY_OF_YEAR, -1);
		Date to = BalanceData.toDate(daybefore.getDate());
		Tbalance expired = pVigent.cloneMe();
		expired.getPk().setFhasta(to);
		// The partition is part of the key and follows fhasta, so it is recomputed for the copy.
		expired.getPk().setParticion(FormatDates.formatFPartition(to));
		expired.setFcontablehasta(to);
		// The balance in force keeps its key (fhasta at the default expiry); only its start dates
		// move.
		pVigent.setFdesde(pDate);
		pVigent.setFcontabledesde(pDate);
		return expired;
	}

	/** Clave del saldo vigente del movimiento; subcuentas nulas van como 0. */
	private TbalanceKey getVigentKey() {
		return new TbalanceKey(this.movement.getCpersona_compania(), this.movement.getCcuenta(),
				nvl(this.movement.getSubcuenta(), Constant.BD_SUBACCOUNT),
				nvl(this.movement.getSsubcuenta(), Constant.BD_SUBACCOUNT), this.movement.getCategoria(),
				this.movement.getCgrupobalance(), this.movement.getCmoneda_cuenta(), ApplicationDates.DEFAULT_EXPIRY_DATE,
				FormatDates.formatFPartition(ApplicationDates.DEFAULT_EXPIRY_DATE));
	}

	private Tbalance findVigentBalance(TbalanceKey pKey) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_BALANCE);
		utilHB.setInteger("company", pKey.getCpersona_compania());
		utilHB.setString("account", pKey.getCcuenta());
		utilHB.setInteger("subaccount", pKey.getSubcuenta());
		utilHB.setInteger("ssubaccount", pKey.getSsubcuenta());
		utilHB.setString("category", pKey.getCategoria());
		utilHB.setString("balancegroup", pKey.getCgrupobalance());
		utilHB.setString("currency", pKey.getCmoneda_cuenta());
		utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		return (Tbalance) utilHB.getObject();
	}

	/** Saldo nuevo en cero, vigente desde la fecha contable del movimiento. */
	private Tbalance createBalance(TbalanceKey pKey) throws Exception {
		Tbalance balance = new Tbalance(pKey);
		Date fcontable = BalanceData.toDate(this.movement.getFcontable());
		balance.setFdesde(fcontable);
		balance.setFcontabledesde(fcontable);
		balance.setFcontablehasta(ApplicationDates.DEFAULT_EXPIRY_DATE);
		balance.setSaldomonedacuenta(Constant.BD_ZERO);
		balance.setSaldomonedaoficial(Constant.BD_ZERO);
		balance.setAjusteinteres(Constant.BD_ZERO);
		balance.setAjusteinteresoficial(Constant.BD_ZERO);
		balance.setProvisiondia(Constant.BD_ZERO);
		balance.setMontodescargaprovision(Constant.BD_ZERO);
		return balance;
	}

	private static boolean isZero(BigDecimal pValue) {
		// compareTo is used so that 0.00 counts as zero; equals would also compare the scale.
		return pValue == null || pValue.compareTo(Constant.BD_ZERO) == 0;
	}

	private static <T> T nvl(T pValue, T pDefault) {
		return pValue != null ? pValue : pDefault;
	}
}
