/*
 * Posts one financial request and persists everything it produced. The constructor first binds a
 * TransactionData and a BalanceData, and registers both through TransactionHelper and
 * TransactionBalance so the posting steps reach the same instances. It then fills in the request's
 * origin, terminal, user code, dates and message id. Next it runs either a Reverse or an Exchange
 * followed by a Voucher. Last it fills account process dates, optionally generates provisions and
 * writes movements, balances, receivables and subsystem data before flushing the session. Steps
 * that read transactionData depend on manageTransactionInstances having run first, and
 * registerpersistently needs messagenumber already set.
 */
package com.torravio.fin.common;

import com.torravio.balance.BalanceUpdate;
import com.torravio.balance.Movement;
import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.BalanceListValueDate;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.fin.acco.subsystemdata.SaveSubsystemDataCommand;
import com.torravio.fin.acco.subsystemdata.SaveSubsystemDataTypes;
import com.torravio.fin.common.provision.GeneralProvision;
import com.torravio.fin.exchange.Exchange;
import com.torravio.fin.helper.AccountingValidator;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.loc.Tnotdateaccounting;
import com.torravio.hb.persistence.safe.Tusercompanyid;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.hibernate.NonUniqueObjectException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transaction with financial movements
 *
 */
public class FinancialTransaction {

    private static final Logger log = LoggerFactory.getLogger(FinancialTransaction.class);

    /**
     * Holds the accounts, items, generated ids, receivables and cached accounting dates of the
     * posting. It is supplied by the caller or created in manageTransactionInstances.
     */
    protected TransactionData transactionData;

    /**
     * Holds the balance and value-date balance maps built while posting; saveBalances,
     * saveValueDateBalances and expireBalances read them, and refreshValueDateBalance empties
     * them.
     */
    protected BalanceData balanceData;

    protected FinancialRequest financialRequest;

    protected FinancialResponse financialResponse;

    /**
     * Unique id of this posting; it is the first part of every movement key written by
     * saveMovements and is returned in the response.
     */
    protected String messagenumber;

    /**
     * Set true when this object created either of the two data holders itself.
     */
    protected boolean clean = false;

    /**
     * True only when this object created the TransactionData, so cleanInstances clears only the
     * holder this object owns and leaves a caller's shared instance intact.
     */
    private boolean cleantransactiondata = false;

    /**
     * Same ownership rule as cleantransactiondata, applied to the BalanceData.
     */
    private boolean cleanbalancedata = false;

    /**
     * Settings read from the "financial" properties: provision.asset.financial, generalinterbranch
     * and expire.category.financial.
     */
    Configuration config = PropertiesHandler.getConfig("financial");

    /**
     * Name of the request-detail field that detectMovements fills with the message number.
     */
    private static final String MESSAGEID_FIELDNAME = "__NUMEROMENSAJE";
    /**
     * Name of the request-detail field that detectMovements sets to "1" when movements were
     * written.
     */
    private static final String HASMOVEMENTS_FIELDNAME = "_HAS_MOVEMENTS";

    /**
     * For subclasses that run their own posting steps.
     */
    protected FinancialTransaction() {
    }

    /**
     * Uses whatever data holders TransactionHelper and TransactionBalance currently expose; a null
     * holder makes manageTransactionInstances create a fresh one that this posting owns and later
     * cleans.
     */
    public FinancialTransaction(FinancialRequest pFinancialRequest) throws Exception {
        this(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
    }

    /**
     * Runs the whole posting inside the constructor, so the response and message number are
     * complete once construction returns.
     */
    public FinancialTransaction(FinancialRequest pFinancialRequest, TransactionData pTransactionData, BalanceData pBalanceData) throws Exception {
        try {
            // Fixes the request's thread name to a constant label before any other step runs.
            pFinancialRequest.setThreadname("HILO-999");
            this.financialResponse = new FinancialResponse();
            // Must come before completeTerminal and completeAccountingdate, because both read
            // this.transactionData, which is only assigned here.
            this.manageTransactionInstances(pFinancialRequest, pTransactionData, pBalanceData);
            this.financialRequest = pFinancialRequest;
            // The origin subsystem, code and version default to the request's own subsystem,
            // transaction and version only when all three are null; if any one is set, the else
            // branch keeps the values the request already carries.
            if (pFinancialRequest.getOrigintransactionsubsystem() == null && pFinancialRequest.getOrigintransactioncode() == null
                    && pFinancialRequest.getOrigintransactionversion() == null) {
                this.financialRequest.setOrigintransactionsubsystem(this.financialRequest.getSubsystem());
                this.financialRequest.setOrigintransactioncode(this.financialRequest.getTransaction());
                this.financialRequest.setOrigintransactionversion(this.financialRequest.getVersion());
            } else {
                this.financialRequest.setOrigintransactionsubsystem(pFinancialRequest.getOrigintransactionsubsystem());
                this.financialRequest.setOrigintransactioncode(pFinancialRequest.getOrigintransactioncode());
                this.financialRequest.setOrigintransactionversion(pFinancialRequest.getOrigintransactionversion());
            }
            // Fills terminal, area and inner user code, then the accounting, teller, report and
            // process dates. Process date defaults to the accounting date inside
            // completeAccountingdate, so the value-date fallback below also ends up on that date.
            completeTerminal(pFinancialRequest);
            completeAccountingdate(pFinancialRequest);
            if (this.financialRequest.getValuedate() == null) {
                this.financialRequest.setValuedate(this.financialRequest.getProcessdate());
            }
            // numero de transaccion unico para el mensaje
            if (pFinancialRequest.getMessageId() != null) {
                this.messagenumber = pFinancialRequest.getMessageId();
            } else {
                this.messagenumber = MessageIdGenerator.getInstance().generateId(this.financialRequest.getChannel());
                pFinancialRequest.setMessageId(this.messagenumber);
            }
            // Renames the running thread to the message number.
            Thread.currentThread().setName(this.messagenumber);
            // Links this posting to the data holder, so a later posting sharing the same
            // TransactionData continues from this response's sequencemovement in
            // manageTransactionInstances.
            this.transactionData.setFinancialTransaction(this);
            // Only a reverse flag exactly equal to "1" runs a reversal; null or any other value
            // takes the normal path.
            if ((pFinancialRequest.getReverse() != null) && (pFinancialRequest.getReverse().compareTo("1") == 0)) {
                Reverse reverse = new Reverse(pFinancialRequest);
                reverse.process();
            } else {
                // Financial templates skip the exchange step.
                if (!pFinancialRequest.isTemplate()) { // Si es plantilla financiera no hago el exchange
                    Exchange exchange = new Exchange();
                    exchange.process(pFinancialRequest);
                }
                log.debug("processTransaction   ===================>>>");
                // The main posting validates account roles and is marked as the principal
                // transaction.
                this.processTransaction(pFinancialRequest, true, true, new Object[] {});
            }
            // Runs after either branch and before persistence, so subsystem commands fill account
            // process dates on the accounts about to be saved.
            this.setProcessDateAccount();
            log.debug("provision");
            if (this.financialRequest.isCalculateprovision()) {
                this.provision();
            }
            log.debug("registerpersistently");
            // Template postings skip accounting validation inside registerpersistently.
            this.registerpersistently(this.financialRequest.isTemplate());
            // Runs last, after all data has been written and the session flushed.
            this.cleanInstances();
        } catch (TorravioException e) {
            throw e;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Reuses supplied holders or creates owned ones. With a shared TransactionData whose previous
     * response ended at sequence 4, the request starts at 4, so saveMovements numbers the new
     * movements 5, 6 and so on without colliding with the earlier message keys.
     */
    protected void manageTransactionInstances(FinancialRequest pFinancialRequest, TransactionData pTransactionData, BalanceData pBalanceData) throws Exception {
        if (pTransactionData == null) {
            this.clean = true;
            this.cleantransactiondata = true;
            this.transactionData = new TransactionData();
        } else {
            this.transactionData = pTransactionData;
            // seteo la secuencia anterior
            if (this.transactionData.getFinancialTransaction() != null
                    && this.transactionData.getFinancialTransaction().getFinancialResponse() != null
                    && this.transactionData.getFinancialTransaction().getFinancialResponse().getSequencemovement() != null) {
                pFinancialRequest.setSequencemovement(this.transactionData.getFinancialTransaction().getFinancialResponse().getSequencemovement());
            }
        }
        if (pBalanceData == null) {
            this.clean = true;
            this.cleanbalancedata = true;
            this.balanceData = new BalanceData();
        } else {
            this.balanceData = pBalanceData;
        }
        // Registers both holders so Voucher, provisions and registerpersistently (which reads
        // TransactionHelper.getTransactionData()) all work on these same instances.
        TransactionHelper.setTransactionData(this.transactionData);
        TransactionBalance.setBalanceData(this.balanceData);
    }

    /**
     * Clears only the holders this object created, keeping a caller's shared data for later
     * postings.
     */
    private void cleanInstances() throws Exception {
        if (this.cleantransactiondata) {
            this.transactionData.clean();
        }
        if (this.cleanbalancedata) {
            this.balanceData.clean();
        }
    }

    /**
     * VIEW-subsystem provision balances are always considered, and ASSETS ones only when
     * provision.asset.financial is true. A GeneralProvision is built only for a non-empty list and
     * is discarded after construction, so its constructor does the work.
     */
    private void provision() throws Exception {
        // se eliminan los saldos proyectados y se
        // generan las provisiones
        BalanceList<Tbalance> lbalance = this.balanceData.getProvisionBalances(SubsystemTypes.VIEW.getCode()); // VIEW
        if (lbalance.size() > 0) {
            new GeneralProvision(lbalance, this.financialRequest, true);
        }
        // provison assets flag en GI
        boolean isAssetProvision = this.config.getBoolean("provision.asset.financial", false);
        if (isAssetProvision) {
            lbalance = this.balanceData.getProvisionBalances(SubsystemTypes.ASSETS.getCode());
            if (lbalance.size() > 0) {
                new GeneralProvision(lbalance, this.financialRequest, true);
            }
        }
    }

    /**
     * For each account, the subsystem command looked up from the account's subsystem fills its
     * process date. Accounts are skipped when no type or command exists, and every account is
     * skipped for accounting-provision requests.
     */
    public void setProcessDateAccount() throws Exception {
        Iterator<Taccount> itr;
        Collection<Taccount> c = this.transactionData.getAccounts();
        itr = c.iterator();
        while (itr.hasNext()) {
            Taccount taccount = itr.next();
            // si es contabilizacion provisiones, no cargo ni grabo esta informacion
            if (this.financialRequest.isAccountingProvision()) {
                continue;
            }
            SaveSubsystemDataTypes type = SaveSubsystemDataTypes.getSaveSubsystemDataType(taccount.getCsubsistema());
            if (type != null) {
                SaveSubsystemDataCommand command = type.getCommand();
                if (command != null) {
                    command.fillAccountProcessDate(this.financialRequest, taccount);
                }
            }
        }
    }
    
    /**
     * Same lookup and skip rules as setProcessDateAccount, but each command persists the account's
     * subsystem data; registerpersistently calls it after balances and receivables.
     */
    public void saveAccountData() throws Exception {
        Iterator<Taccount> itr;
        Collection<Taccount> c = this.transactionData.getAccounts();
        itr = c.iterator();
        while (itr.hasNext()) {
            Taccount taccount = itr.next();
            // si es contabilizacion provisiones, no cargo ni grabo esta informacion
            if (this.financialRequest.isAccountingProvision()) {
                continue;
            }
            SaveSubsystemDataTypes type = SaveSubsystemDataTypes.getSaveSubsystemDataType(taccount.getCsubsistema());
            if (type != null) {
                SaveSubsystemDataCommand command = type.getCommand();
                if (command != null) {
                    command.saveAccountData(taccount);
                }
            }
        }
    }

    /**
     * procesa en base a la transaccion recibida
     * @param financialRequest
     * @param pParameters
     * @throws Exception
     */
    public void processTransaction(FinancialRequest financialRequest, Object... pParameters) throws Exception {
        this.processTransaction(financialRequest, false, false, pParameters);
    }

    /**
     * procesa en base a la transaccion recibida
     * @param financialRequest
     * @param pValidaterol : se valida los roles para cada cuenta
     * @param pIsPrincipal : indica si es la transaccion princial, es decir la
     *            primera generada.
     * @param pParameters
     * @throws Exception
     */
    protected void processTransaction(FinancialRequest financialRequest, Boolean pValidaterol, Boolean pIsPrincipal, Object... pParameters) throws Exception {
        /*
         * En el caso de Plantillas Financieras no se tiene que realizar ninguna validacion de las cuentas, ya que el modulo requiere de los Rol `S` esto hace que se bloquee estas cuentas.
         */
        if (financialRequest.isTemplate()) {
            new Voucher(financialRequest, this.financialResponse, pValidaterol, pIsPrincipal, financialRequest.isTemplate(), pParameters);

        } else {
            new Voucher(financialRequest, this.financialResponse, pValidaterol, pIsPrincipal, pParameters);
        }
    }

    /**
     * Proceso de registro de los movimientos transacionados en la database
     * @param isFinancialTemplate
     * @throws Exception
     */
    protected void registerpersistently(boolean isFinancialTemplate) throws Exception {
        log.debug("registerpersistently");
        // Items come from the holder registered in manageTransactionInstances, which is normally
        // this.transactionData.
        List<Item> items = TransactionHelper.getTransactionData().getItems();
        // Amounts are normalised before validation, so the validator and the saved movements see
        // the same rounded positive values.
        this.fixValue(items);
        // si es plantilla no se realiza la validacion
        if (!isFinancialTemplate) {
            // validacion contable
            AccountingValidator accoval = new AccountingValidator();
            // generalinterbranch selects between generating inter-branch items and only adding the
            // items to the validator's map.
            if (this.config.getBoolean("generalinterbranch")) {
                accoval.generateInterBranch(items);
            } else {
                accoval.addItemsToMap(items);
            }
        }
        log.debug("SUB==> " + this.financialRequest.getSubsystem() + " TRAN==> " + this.financialRequest.getTransaction() + " VER==> "
                + this.financialRequest.getVersion());
        // Writes generated account ids and accounts, then movements, balances, value-date
        // balances, receivables and subsystem account data, in that order.
        this.saveAutomaticaccout();

        this.saveMovements(items);

        this.saveBalances();

        this.saveValueDateBalances();

        this.saveReceiveAccountant();
        
        this.saveAccountData();

        // The cleanup below runs only after every write has succeeded.
        this.financialResponse.setMessgeid(this.messagenumber);
        this.transactionData.saveMultimpleTeller();
        // Clearing items and balance maps lets a later posting on the same holders start empty,
        // while the delete, flag and flush steps finish this one.
        this.transactionData.cleanItems();
        this.refreshValueDateBalance();
        this.expireBalances();
        this.detectMovements();
        // Flushes all pending saves, updates and deletes to the database before the constructor
        // returns.
        Helper.getSession().flush();
    }

    /**
     * Every movement gets its account-currency, official-currency and movement-currency amounts
     * normalised by fixRoundValue.
     */
    protected void fixValue(List<Item> pItems) {
        for (Item item : pItems) {
            Movement movement = item.getMovement();
            movement.setValormonedacuenta(this.fixRoundValue(movement.getValormonedacuenta(), movement));
            movement.setValormonedaoficial(this.fixRoundValue(movement.getValormonedaoficial(), movement));
            movement.setValormonedamovimiento(this.fixRoundValue(movement.getValormonedamovimiento(), movement));
        }
    }

    /**
     * A null value stays null. Otherwise a negative value is multiplied by
     * Constant.BD_ONE_NEGATIVE, then divided by Constant.BD_ONE at the currency's decimal count
     * with HALF_UP. With those constants at -1 and 1 and two decimals, -12.345 gives 12.345 and
     * then 12.35.
     */
    private BigDecimal fixRoundValue(BigDecimal value, Movement movement) {
        if (value != null) {
            value = value.compareTo(BigDecimal.ZERO) < 0 ? value.multiply(Constant.BD_ONE_NEGATIVE) : value;
            value = value.divide(Constant.BD_ONE, movement.getTcurrencyid().getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP);
        }
        return value;
    }

    /**
     * Persists only the balance side of a provision posting, then drops its provision items; no
     * movements or receivables are written here.
     */
    public void saveProvisionBalances() throws Exception {
        this.saveBalances();
        this.saveValueDateBalances();
        this.refreshValueDateBalance();
        this.expireBalances();
        this.transactionData.cleanProvisionItems();
    }

    /**
     * Proceso de registro de los movimientos transacionados en la database
     * @param pItems
     * @throws Exception
     */
    private void saveMovements(List<Item> pItems) throws Exception {
        int i = 0;
        if (this.financialRequest.getSequencemovement() != null) {
            i = this.financialRequest.getSequencemovement();
        }
        // si esta configurado grabar la impresora
        boolean isprintedTransaction = this.isSavePrintedTransaction();
        for (Item item : pItems) {
            i++;
            Movement movement = item.getMovement();
            TmovementKey movementkey = new TmovementKey(this.messagenumber, i, FormatDates.formatFPartition(movement.getFcontable()));
            movement.setPk(movementkey);
            movement.setFreal(ApplicationDates.getDBTimestamp());
            log.info("cta: " + movement.getCcuenta() + " cod: " + movement.getCodigocontable() + " sub: " + movement.getCsubsistema_transaccion() + " tran: "
                    + movement.getCtransaccion() + " rub: " + movement.getRubro() + " valcta: " + movement.getValormonedacuenta() + " valofi: "
                    + movement.getValormonedaoficial() + " moncta: " + movement.getCmoneda_cuenta() + " D/C " + movement.getDebitocredito() + " categoria: "
                    + movement.getCategoria() + " subc: " + movement.getSubcuenta() + " gbal: " + movement.getCgrupobalance());

            Helper.save("com.torravio.hb.persistence.fin.Tmovement", movement);
            // Recording each saved item here is what detectMovements later checks to flag the
            // request detail.
            TransactionHelper.getTransactionMovement().addItem(item);
            if (isprintedTransaction) {
                this.saveNoPrintedTransaction(movement);
            }
        }
        this.financialResponse.setSequencemovement(i);
        this.financialRequest.setSequencemovement(i);
    }

    /**
     * graba la transaccion no impresa
     * @param movement : movimeinto
     * @throws Exception
     */
    private void saveNoPrintedTransaction(Movement movement) throws Exception {
        // The class is loaded by name at run time; a missing class or method throws, and that
        // exception aborts the posting.
        Object objNoPrintedTransaction = Class.forName("com.torravio.view.command.item.acco.NoPrintedTransaction").newInstance();
        Method method = objNoPrintedTransaction.getClass().getMethod("executeNormal", Movement.class);
        method.invoke(objNoPrintedTransaction, movement);
    }

    /**
     * Indica si se guarda en caso de ser necesario registro de las transacciones no impresas
     * @return
     */
    private boolean isSavePrintedTransaction() {
        boolean isSave;
        try {
            isSave = PropertiesHandler.getConfig("impresion").getBoolean("grabarposteo");
        } catch (Exception e) {
            isSave = false;
        }
        return isSave;
    }

    /**
     * actualiza los balances en la base
     * @throws Exception
     */
    protected void saveBalances() throws Exception {
        Tbalance tbalance;
        Map<String, Map<Date, BalanceUpdate>> mbalance = this.balanceData.getMtransactionbalances();
        ArrayList<BalanceUpdate> removebalances = new ArrayList<BalanceUpdate>();
        if (mbalance != null) {
            Iterator<Map<Date, BalanceUpdate>> it = mbalance.values().iterator();
            while (it.hasNext()) {
                Iterator<BalanceUpdate> itr = it.next().values().iterator();
                while (itr.hasNext()) {
                    BalanceUpdate tbc = itr.next();
                    tbalance = tbc.getTbalance();
                    boolean isExpireCategory = this.config.getBoolean("expire.category.financial", false);
                    if (isExpireCategory) {
                        if (tbc.isDeleteCategory() || tbc.isExpireCategory()) {
                            removebalances.add(tbc);
                            continue;
                        }
                    }
                    tbalance.getPk().setParticion(FormatDates.formatFPartition(tbalance.getPk().getFhasta()));
                    log.debug("BD " + tbalance);
                    Helper.saveOrUpdate(tbalance.getClass().getName(), tbalance);
                }

            }
            if (!removebalances.isEmpty()) {
                this.removeCategory(removebalances);
            }
        }
    }

    /**
     * Proceso que remueve las categorias segun la transaccion realizada
     * @param removebalances
     * @throws Exception
     */
    private void removeCategory(List<BalanceUpdate> removebalances) throws Exception {
        for (BalanceUpdate bcupdate : removebalances) {
            this.balanceData.removeVigentBalance(bcupdate.getTbalance());
            if (!bcupdate.isExpireCategory()) {
                bcupdate.getTbalance().getPk().setParticion(FormatDates.formatFPartition(bcupdate.getTbalance().getPk().getFhasta()));
                log.debug("BD " + bcupdate.getTbalance());
                Helper.saveOrUpdate(bcupdate.getTbalance().getClass().getName(), bcupdate.getTbalance());
            } else {
                Tbalance expirebalance = bcupdate.getTbalance().cloneMe();
                if (expirebalance.getSaldomonedaoficial().compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
                expirebalance.getPk().setFhasta(bcupdate.getMovement().getFproceso());
                expirebalance.setFcontablehasta(bcupdate.getMovement().getFcontable());
                expirebalance.getPk().setParticion(FormatDates.formatFPartition(expirebalance.getPk().getFhasta()));
                log.debug("BD " + expirebalance);
                Helper.save(expirebalance.getClass().getName(), expirebalance);
            }
        }
    }

    /**
     * Actualiza los saldos por fecha de valor en la base
     * @throws Exception
     */
    protected void saveValueDateBalances() throws Exception {
        Tvaluedatebalance tvaluedatebalance;
        Map<String, Map<Date, Tvaluedatebalance>> mbalance = this.balanceData.getMvdtransactionbalances();
        if (mbalance != null) {
            Iterator<Map<Date, Tvaluedatebalance>> it = mbalance.values().iterator();
            while (it.hasNext()) {
                Iterator<Tvaluedatebalance> itr = it.next().values().iterator();
                while (itr.hasNext()) {
                    tvaluedatebalance = itr.next();
                    tvaluedatebalance.getPk().setParticion(FormatDates.formatFPartition(tvaluedatebalance.getPk().getFvalorhasta()));
                    Helper.saveOrUpdate(tvaluedatebalance.getClass().getName(), tvaluedatebalance);
                }
            }
        }
    }

    /**
     * actualiza los saldos de fecha de valor que estan vencidos
     * @throws Exception
     */
    protected void expireBalances() throws Exception {
        BalanceListValueDate<Tvaluedatebalance> valuedatebalances = this.balanceData.getLexpirevaluedatebalances();
        if (valuedatebalances != null) {
            for (Tvaluedatebalance tvaluedatebalance : valuedatebalances) {
                Helper.getSession().delete(tvaluedatebalance);
            }

        }
    }

    /**
     * quita de memoria los saldos y fecha de valor para poder usarlos otra vez
     * @throws Exception
     */
    protected void refreshValueDateBalance() throws Exception {
        this.balanceData.setMtransactionbalances(null);
        this.balanceData.setMvdtransactionbalances(null);
        this.balanceData.setMupdatevaluedatebalances(null);

    }

    /**
     * guarda los numeros de cuenta automatico
     * 
     * @throws Exception
     */
    protected void saveAutomaticaccout() throws Exception {
        Map maccountsid = this.transactionData.getAccountsid();
        Iterator itr = maccountsid.values().iterator();

        while (itr.hasNext()) {
            Taccountid taccountid = (Taccountid) itr.next();
            Helper.saveOrUpdate(taccountid);
        }

        Map msubaccountsid = this.transactionData.getSubAccountsid();
        Iterator itrsub = msubaccountsid.values().iterator();

        while (itrsub.hasNext()) {
            Tsubaccountid tsubaccountid = (Tsubaccountid) itrsub.next();
            Helper.saveOrUpdate(tsubaccountid);
        }

        // si la cuenta fue generada en la misma transa
        // no se graba directamente
        itr = maccountsid.values().iterator();
        while (itr.hasNext()) {
            Taccountid taccountid = (Taccountid) itr.next();
            try {
                Taccount taccount = this.transactionData.getAccount(taccountid.getPk().getCpersona_compania(), taccountid.getPk().getCcuenta());
                Helper.saveOrUpdate(taccount);

            } catch (NonUniqueObjectException e) {
                continue;
            }
        }

    }

    /**
     * Recupera de memoria money accountant y lo guarda en base
     * @throws Exception
     */
    protected void saveReceiveAccountant() throws Exception {
        List<Treceiveaccount> treceiveaccounts = this.transactionData.getTreceiveaccount();
        if (treceiveaccounts != null) {
            for (Treceiveaccount treceiveaccount : treceiveaccounts) {
                if ((treceiveaccount.getNumeromensaje_original() != null) && (treceiveaccount.getMontopendiente().compareTo(Constant.BD_ZERO) <= 0)) { // Es pagado y no necesita estar historizado la tabla  treceiveaccount
                    Treceiveaccount old = treceiveaccount.cloneMe();
                    old.setFdesde(ApplicationDates.getDBTimestamp());
                    Timestamp dateTo = ApplicationDates.getDBTimestamp();
                    old.getPk().setFhasta(dateTo);
                    old.getPk().setFparticion(FormatDates.formatFPartition(dateTo));
                    Helper.getSession().save(old);
                    Helper.getSession().delete(treceiveaccount);
                } else {
                    Helper.saveOrUpdate(treceiveaccount);
                }
            }
        }
        this.transactionData.cleanTreceiveaccounts();
    }

    /**
     * If either terminal or area is missing, both are overwritten from the terminal looked up by
     * the request's IP address. The inner user code is always set from the company and user pair.
     */
    private void completeTerminal(FinancialRequest financialRequest) throws Exception {
        if (financialRequest.getTerminal() == null || financialRequest.getArea() == null) {
            financialRequest.setTerminal(this.transactionData.getTerminal(financialRequest.getIpaddress()).getPk().getCterminal());
            financialRequest.setArea(this.transactionData.getTerminal(financialRequest.getIpaddress()).getCarea());
        }
        Tusercompanyid tusercompanyid = FinancialHelper.getInstance().getTusercompanyid(financialRequest.getCompany(), financialRequest.getUser());
        financialRequest.setInnerusercode(tusercompanyid.getCcodigousuario());
    }

    /**
     * Proceso de carga de fechas de cuadre y operacion
     * @param financialRequest
     * @throws Exception
     */
    protected void completeAccountingdate(FinancialRequest financialRequest) throws Exception {
        if (this.transactionData.getAccountingdate() == null) {
            Taccountingdatebranch taccountingdatebranch = SqlHelper.getInstance().getAccountingdate(financialRequest.getCompany(), 0);
            financialRequest.setAccountingDate(taccountingdatebranch.getFcontable());
            financialRequest.setTellerDate(taccountingdatebranch.getFprocesocuadre());
            this.transactionData.setAccountingdate(financialRequest.getAccountingDate());
            this.transactionData.setTellerdate(financialRequest.getTellerDate());
            // valido el cierre de dia
            Tnotdateaccounting tnotdateaccounting = SqlHelper.getInstance().getTnotdateaccounting(financialRequest.getCompany(), financialRequest.getAccountingDate());
            if (tnotdateaccounting != null) {
                this.transactionData.setReportDate(tnotdateaccounting.getFbalance());
                financialRequest.setReportDate(tnotdateaccounting.getFbalance());
            } else {
                this.transactionData.setReportDate(financialRequest.getAccountingDate());
                financialRequest.setReportDate(financialRequest.getAccountingDate());
            }
        } else {
            financialRequest.setAccountingDate(this.transactionData.getAccountingdate());
            financialRequest.setTellerDate(this.transactionData.getTellerdate());
            financialRequest.setReportDate(this.transactionData.getReportdate());
        }
        if (financialRequest.getProcessdate() == null) {
            financialRequest.setProcessdate(financialRequest.getAccountingDate());
        }
    }

    /**
     * The ballot number of the request; no part of this program numbers ballots, so the request
     * keeps what it brings.
     */
    protected void setBallotNumber(FinancialRequest pFinancialRequest) throws Exception {
    }

    /**
     * Para la transaccion su numero de mensaje unico
     */
    public void setMessagenumber(String messagenumber) {
        this.messagenumber = messagenumber;
    }

    /**
     * recupera el numero se de mensaje
     * @return
     */
    public String getMessagenumber() {
        return this.messagenumber;
    }

    public FinancialRequest getFinancialRequest() {
        return this.financialRequest;
    }

    public FinancialResponse getFinancialResponse() {
        return this.financialResponse;
    }

    public void setFinancialResponse(FinancialResponse financialResponse) {
        this.financialResponse = financialResponse;
    }

    /**
     * Runs only when saved movements were grouped, a request detail exists and the message number
     * is not blank. It then creates the two fields if absent and marks the detail with "1" and the
     * message number.
     */
    private void detectMovements() throws Exception {
        if (TransactionHelper.getTransactionMovement() != null
                && TransactionHelper.getTransactionMovement().getItemsgroup() != null
                && !TransactionHelper.getTransactionMovement().getItemsgroup().isEmpty()
                &&
                RequestData.getDetail() != null
                && StringUtils.isNotBlank(this.messagenumber)) {
                RequestData.getDetail().findFieldByNameCreate(HASMOVEMENTS_FIELDNAME).setValue("1");
                RequestData.getDetail().findFieldByNameCreate(MESSAGEID_FIELDNAME).setValue(this.messagenumber);
            }
    }
}
