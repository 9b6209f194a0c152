/*
 * Calculates and posts interest provisions for a list of balances. For each balance, the
 * constructor clears the provision items held in the shared TransactionData. It then lets
 * calculate pick a subsystem provision command and compute ProvisionItems, which
 * processTransaction loads onto the caller's FinancialRequest and posts through the current
 * FinancialTransaction or a new one. Afterwards the Items that TransactionData holds as provision
 * items are applied to provision balances, and the ProvisionItems to value-date balances. The
 * FinancialRequest is the same object for every balance and is changed in place, so its template
 * flag, items and flags carry over from one balance to the next.
 */
package com.torravio.fin.common.provision;

import com.torravio.balance.Movement;
import com.torravio.balance.ProvisionBalance;
import com.torravio.balance.ProvisionValueDateBalance;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.helper.CommandProvision;
import com.torravio.fin.helper.CommandProvisionTemplate;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemCommandProvision;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Tprovisiontransaction;

import java.math.BigDecimal;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralProvision {
    
	private static final Logger   log             = LoggerFactory.getLogger(GeneralProvision.class);

    /**
     * Taken once, when the object is built, from TransactionHelper; the constructor, calculate and
     * processTransaction all read and change this same TransactionData.
     */
    private TransactionData       transactiondata = TransactionHelper.getTransactionData();
    /**
     * Copied from the constructor argument and passed to every command.calculate call; unboxing
     * means a null argument throws NullPointerException before any balance is processed.
     */
    private boolean               tProvisionaNormal;

    public GeneralProvision(BalanceList<Tbalance> pBalances, FinancialRequest pFinancialRequest,Boolean pProvisionaNormal) throws Exception {

        tProvisionaNormal = pProvisionaNormal;
        for (Tbalance tbalance : pBalances) {
            // Cleared before each balance so the Items applied below come only from this balance's
            // calculation.
            transactiondata.cleanProvisionItems();
            // Null when the subsystem has no provision command or the command returns null; the
            // value is passed to the value-date update below either way.
            List<ProvisionItem> lProvisionItems= calculate(tbalance, pFinancialRequest);
            List<Item> items = transactiondata.getProvisionItems();
            for (Item item : items) {
                updateBalanceItem(item);
            }
            // A new ProvisionValueDateBalance for each balance updates value-date balances from
            // the ProvisionItems at the request's value date.
            ProvisionValueDateBalance pvdb = new ProvisionValueDateBalance();
            pvdb.updateProvisionBalance(lProvisionItems, pFinancialRequest.getValuedate());
        }
        log.debug("Fin calculo de Provision ");
    }

    private void updateBalanceItem(Item pItem) throws Exception {
        Movement movement = pItem.getMovement();
        // Official amount is the account-currency amount times the exchange rate, scaled to
        // ACC_ACCURACY, rounded half up. For example, 10.123 x 2 = 20.246 becomes
        // 20.25 at accuracy 2. Dividing by one only sets that scale.
        movement.setValormonedaoficial(movement.getValormonedacuenta().multiply(movement.getCotizacion()).divide(Constant.BD_ONE, Constant.ACC_ACCURACY.intValue(), BigDecimal.ROUND_HALF_UP));
        // The adjustment in official currency uses the same rate but is left unrounded, and is set
        // only when the movement has an adjustment.
        if (movement.getAdjustinterest() != null)
            movement.setOfficialadjustinterest(movement.getAdjustinterest().multiply(movement.getCotizacion()));
        ProvisionBalance provisionBalance = new ProvisionBalance(movement);
        provisionBalance.update();
    }

    public List<ProvisionItem> calculate(Tbalance pBalance, FinancialRequest pFinancialRequest) throws Exception {
       

        Tprovisiontransaction tprovisiontransaction = null;
        List<ProvisionItem> provisionItems = null;
        Taccount taccount = transactiondata.getAccount(pBalance.getPk().getCpersona_compania(), pBalance.getPk().getCcuenta());
        SubsystemCommandProvision command = null;
        boolean isProvisionTemplate = false;
       
        // Template commands are used only when the financial configuration turns
        // provision.template.financial on (default false) and the request is marked as a template;
        // otherwise the subsystem's normal command is used.
        isProvisionTemplate= PropertiesHandler.getConfig("financial").getBoolean("provision.template.financial", false);
        if(isProvisionTemplate && pFinancialRequest.isTemplate()) {
            command = getCommandProvisionTemplate(pBalance.getCsubsistema());
        }else {
            command = getCommandProvision(pBalance.getCsubsistema());
        }
        // A null command, from a null or unregistered subsystem, skips both calculation and
        // posting, and calculate returns null.
        if (command != null) {
            // The provision transaction to post with is looked up by the balance's category,
            // balance group and company.
            tprovisiontransaction = FinancialHelper.getInstance().getTprovisiontransaction(pBalance.getPk().getCategoria(), pBalance.getPk().getCgrupobalance(), pBalance.getPk().getCpersona_compania());
           
            Transaction transaction = new Transaction(tprovisiontransaction.getCsubsistema(), tprovisiontransaction.getCtransaccion(), tprovisiontransaction.getVersiontransaccion());
            // Accrual from the installment table is passed on only when the request value is
            // exactly "Y", and then the quota value goes with it.
            if(pFinancialRequest.get("_accrualfrominstallmenttable")!=null && pFinancialRequest.get("_accrualfrominstallmenttable").equals("Y")){
                transaction.put("_accrualfrominstallmenttable", "Y");
                transaction.put("MQUOTAVALUE", pFinancialRequest.get("MQUOTAVALUE"));
            }
            if(pFinancialRequest.get("depreciation_acumulate") != null){
                transaction.put("_depreciation_acumulate", pFinancialRequest.get("depreciation_acumulate"));
            }
            provisionItems = command.calculate(transaction, taccount, pBalance, pFinancialRequest.getValuedate(),tProvisionaNormal);
        }
        if (provisionItems != null) {
            // Clearing the template flag here means later balances in the constructor's loop use
            // the normal command even when this one used the template command.
            pFinancialRequest.setTemplate(false);
            processTransaction(pBalance, tprovisiontransaction, provisionItems, pFinancialRequest);
        }
        return provisionItems;
    }

    private void processTransaction(Tbalance pBalance, Tprovisiontransaction pTprovisiontransaction, List<ProvisionItem> pProvisionItems, FinancialRequest pFinancialRequest) throws Exception {

        FinancialTransaction ft = transactiondata.getFinancialTransaction();
        // freq is the caller's request itself, so everything set here stays on it after return.
        FinancialRequest freq = pFinancialRequest;
        // Items left from an earlier balance are removed first; reverse "0" and the provision
        // transaction's subsystem, transaction and version identify the posting.
        freq.cleanItems();
        freq.setReverse("0");
        freq.setSubsystem(pTprovisiontransaction.getCsubsistema());
        freq.setTransaction(pTprovisiontransaction.getCtransaccion());
        freq.setVersion(pTprovisiontransaction.getVersiontransaccion());
        freq.setCompletecoupleaccountingcode(true);
        for (ProvisionItem item : pProvisionItems) {
            // Only items with value-date balances are posted, each on the balance's account,
            // subaccount and account currency with the item's interest as amount.
            if (item.getTvaluedatebalances() != null) {
                ItemRequest ireq = new ItemRequest(item.getItem(), pBalance.getPk().getCpersona_compania(), pBalance.getPk().getCcuenta(),
                        pBalance.getPk().getSubcuenta(), item.getInterest(), pBalance.getPk().getCmoneda_cuenta());
                ireq.setBeginningdate(pBalance.getFinicio());
                ireq.setExpirationdate(pBalance.getFvencimiento());
                ireq.setAdjustinterest(item.getAdjustment());
                ireq.setAccountstatus(pBalance.getCestatuscuenta());
                ireq.setAccrualTo(item.getAccrualTo());
                ireq.setDailyRate(item.getDailyRate());
                ireq.setSSubaccount(pBalance.getPk().getSsubcuenta());
                ireq.setBalanceinterest(item.getBalance());
                // A null operation status leaves the request item's own value in place.
                if ( item.getOperationstatus() != null ) {
                    ireq.setOperationstatus( item.getOperationstatus() );
                }
                freq.addItem(ireq);
            }
        }
        // An active FinancialTransaction in TransactionData is reused; otherwise a new one is
        // built with the current balance data. In both branches the calculate-provision flag is
        // false only while posting and is then set to true whatever it was before; if posting
        // throws, it stays false.
        if (ft != null) {
            freq.setCalculateprovision(false);
            ft.processTransaction(freq);
            freq.setCalculateprovision(true);
        } else {
            freq.setCalculateprovision(false);
            new FinancialTransaction(freq, transactiondata, TransactionBalance.getBalanceData());
            freq.setCalculateprovision(true);
        }
        freq.setCompletecoupleaccountingcode(false);
        
    }
    
    /**
     * Returns null for a null or unregistered subsystem; a ClassCastException while getting the
     * instance becomes FIN056 naming the configured class.
     */
    private CommandProvision getCommandProvision(String pSubsistema) throws Exception {
        SubsystemTypes subsystemTypes = null;
        try {
            if (pSubsistema == null)
                return null;
            subsystemTypes = SubsystemTypes.getSubsystemTypes(pSubsistema);
            if (subsystemTypes == null)
                return null;
            return subsystemTypes.getCommandprovisioninstance();
        } catch (ClassCastException e) {
            throw new TorravioException("FIN056", "LA CLASE {0} NO IMPLEMENTA {1}", e, new Object[] { subsystemTypes.getCommandprovision(), "CommandProvision" });
        }
    }
    /**
     * Same lookup as getCommandProvision, but returns the subsystem's template command instance.
     */
    private CommandProvisionTemplate getCommandProvisionTemplate(String pSubsistema) throws Exception {
        SubsystemTypes subsystemTypes = null;
        try {
            if (pSubsistema == null)
                return null;
            subsystemTypes = SubsystemTypes.getSubsystemTypes(pSubsistema);
            if (subsystemTypes == null)
                return null;
            return subsystemTypes.getCommandProvisionTemplateInstance();
        } catch (ClassCastException e) {
            throw new TorravioException("FIN056", "LA CLASE {0} NO IMPLEMENTA {1}", e, new Object[] { subsystemTypes.getCommandprovision(), "CommandProvision" });
        }
    }
}
