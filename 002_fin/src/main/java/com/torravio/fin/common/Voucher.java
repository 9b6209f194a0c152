package com.torravio.fin.common;

import com.torravio.balance.Balance;
import com.torravio.balance.Movement;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.TItem;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.EndDateCommand;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.fin.template.TMPUtil;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.cash.Tmultipletransactioncashier;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.trans.Tcommandtransaction;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.TitemdefinitionKey;
import com.torravio.hb.persistence.trans.Transactionid;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CLASE QUE REGISTRA EL CONTENIDO DE UN VOUCHER MANEJANDO LA DIFERENTES
 * CARACTERISTICAS DE LA TRANSACCION TANTO EN CASO DE EXTORNO COMO NORMAL
 */
public class Voucher {

    private static final Logger log=LoggerFactory.getLogger(Voucher.class);

    protected final TransactionData transactionData;

    protected final FinancialRequest financialRequest;

    protected final FinancialHelper financialHelper;

    protected final List<Item> items=new ArrayList<Item>();
    
    private MultiMap itemsgroup=MultiValueMap.decorate(new HashMap());
    
  
    private final List<TItem> templateitems=new ArrayList<TItem>();
    
    private final List<Tcommandtransaction> comandstransaction;

    private BigDecimal debitamount;

    protected BigDecimal overdraftamount=Constant.BD_ZERO;
    
    private final Object parameters[];

    protected final boolean reverse;

    private Transactionid transactionid;

    private Taccount account;

    private Taccount cahaccount;

    protected  boolean itf=false;

    /**
     * Metodo Constructor
     * 
     * @param pFinancialRequest
     * @param pFinancialResponse
     * @param pValidaterol
     * @param pIsPrincipal
     * @param pParameters
     * @throws Exception
     */
    public Voucher(FinancialRequest pFinancialRequest,FinancialResponse pFinancialResponse,boolean pValidaterol,boolean pIsPrincipal,boolean isFinancialTemplate,Object... pParameters) throws Exception {
        // The steps run in order. Items must exist before tariffs; tariffs before the debit
        // totals; the amounts must be balanced and ordered before registration; end commands see
        // the registered items. This path builds items from the transaction template.
        this.financialHelper = FinancialHelper.getInstance();
        this.transactionData = TransactionHelper.getTransactionData();
        this.financialRequest = pFinancialRequest;
        this.parameters = pParameters;
        // Only the exact string "1" marks a reversal.
        this.reverse = pFinancialRequest.getReverse().compareTo("1") == 0;
        this.checkTransaction(pFinancialRequest);
        this.checkMultipleCashier();
        addItemsTemplate();
        this.comandstransaction = this.financialHelper.getCommandtransaction(this.financialRequest);
        this.executeBeginCommands();  
        this.completeTransactionTpl();
        this.validateRoll(pValidaterol);
        this.calculateTariff();
        this.calculateDebitamount();
        this.checkAccountingdateItems();
        this.checkAccountingdateItems();
        this.executeProcessCommands();
        this.executeitemcommandsTpl();
        this.adjustAmount();
        this.orderItems();
        this.registerItemsTpl();
        this.executeEndCommands();
        if (pIsPrincipal) {
            this.fillResponse(pFinancialResponse);
        }
    }  

    /**
     * Only the common start: the caller runs the steps of its own form.
     */
    protected Voucher(FinancialRequest pFinancialRequest,Object... pParameters) throws Exception {
        this.financialHelper = FinancialHelper.getInstance();
        this.transactionData = TransactionHelper.getTransactionData();
        this.financialRequest = pFinancialRequest;
        this.parameters = pParameters;
        this.reverse = pFinancialRequest.getReverse().compareTo("1") == 0;
        this.checkTransaction(pFinancialRequest);
        this.checkMultipleCashier();
        this.comandstransaction = this.financialHelper.getCommandtransaction(this.financialRequest);
    }

    /**
     * Same order as the template constructor, but items come from the item definitions. Item
     * commands run here, and balances are validated per movement.
     */
    public Voucher(FinancialRequest pFinancialRequest,FinancialResponse pFinancialResponse,boolean pValidaterol,boolean pIsPrincipal,Object... pParameters) throws Exception {
        this.financialHelper = FinancialHelper.getInstance();
        this.transactionData = TransactionHelper.getTransactionData();
        this.financialRequest = pFinancialRequest;
        this.parameters = pParameters;
        this.reverse = pFinancialRequest.getReverse().compareTo("1") == 0;
        this.checkTransaction(pFinancialRequest);
        this.checkMultipleCashier();
        this.comandstransaction = this.financialHelper.getCommandtransaction(this.financialRequest);
        this.executeBeginCommands();  
        this.completeTransaction();
        this.validateRoll(pValidaterol);
        this.calculateTariff();
        this.calculateDebitamount();
        this.checkAccountingdateItems();
        this.executeProcessCommands();
        this.executeitemcommands();
        this.adjustAmount();
        this.orderItems();
        this.registerItems();
        this.executeEndCommands();
        if (pIsPrincipal) {
            // Only the principal voucher copies amounts back into the response.
            this.fillResponse(pFinancialResponse);
        }
    }  



    /**
     * Completa la estructura por normal y extorno
     * @throws Exception
     */
    private void completeTransaction() throws Exception {
        if (!this.reverse){
            this.addItemNormal();
        }else{
            this.addItemReverse();
        }

    }

    /**
     * Ordena los registros en caso de ser consulta o de centralizacion de cuenta
     * sino deja la lista de items como se ingreso
     */
    private void orderItems(){
        // Only this VIEW transaction is sorted by rubro code. Everything else keeps insertion
        // order, which later steps such as the first-account debit total depend on.
        if(financialRequest.getSubsystem().compareTo(SubsystemTypes.VIEW.getCode())==0
            && financialRequest.getTransaction().compareTo("7002")==0)      {
            Collections.sort(this.items,new Comparator<Item>(){
                @Override
                public int compare(Item item1, Item item2) {
                    return new Integer(item1.getCode().intValue()).compareTo(new Integer(item2.getCode().intValue()));
                }
            });
        }
    }
    
    /**
     * Agrega los rubros a una estructura FinancialRequest a partir de un request que viene de una
     * Transaccion normal
     * @throws Exception
     */
    protected void addItemNormal() throws Exception {
        List<Titemdefinition> titemsdefinition;
        List<ItemRequest> itemsrequest=this.financialRequest.getItems();
        this.addAdjustItems(itemsrequest);
        for(ItemRequest itemreq:itemsrequest){
            List<ItemRequest> associated_items=new ArrayList<ItemRequest>();
            titemsdefinition=this.financialHelper.getItemdefinition(this.financialRequest,itemreq.getCode());
            this.addChildItems(titemsdefinition,itemsrequest);
            for (Titemdefinition itemtran : titemsdefinition) {
                addItem(itemtran,itemreq,associated_items,itemsrequest);
            }
            addAsocciatedItems(associated_items);
        }

    }

    /**
     * Agrega los rubros a una estructura FinancialRequest a partir de una transaccion reversada
     * @throws Exception
     */
    protected void addItemReverse() throws Exception {
        // On reversal, parameters[0] must be the list of original Tmovement records. Each one
        // becomes an item as it stands, with no definition lookup.
        List<Tmovement> tmovements=(List<Tmovement>)this.parameters[0];
        for (Tmovement tmovement : tmovements) {
            Item item=new Item(this.financialRequest,tmovement);
            this.items.add(item);
        }
    }

    /**
     * Agrega un rubro al FinancialRequest
     * @param itemtran
     * @param itemreq
     * @param associated_items
     * @param itemsrequest
     * @throws Exception
     */
    private void addItem(Titemdefinition itemtran,ItemRequest itemreq,List<ItemRequest> associated_items,List<ItemRequest> itemsrequest) throws Exception {
        // The associated rubro is collected only once, from the definition of the requested rubro
        // itself. It is added after all definitions of that request item.
        if (itemtran .getRubro_asociado() != null
                && (itemtran.getPk().getRubro().compareTo(itemreq.getCode()) == 0)) {
            ItemRequest associated_item=itemreq.cloneMe();
            associated_item.setCode(itemtran.getRubro_asociado());
            associated_items.add(associated_item);
        }
        if (!exitsitem(itemtran, itemreq)) {
            ItemRequest itemrqmov=itemreq;
            // A definition for another rubro gets a clone of the request, with the debit/credit
            // side from the definition and flagged as a clone, so it is later picked up for tariff
            // calculation.
            if(itemreq.getCode().compareTo(itemtran.getPk().getRubro())!=0){
                // si ya se ingreso en el request para operar se salta
                if(this.exitsitemRequest(itemtran,itemsrequest)){
                    return;
                }else{
                    itemrqmov = itemreq.cloneMe();
                    itemrqmov.setExpirecategory(false);
                    itemrqmov.setDebitcredit(itemtran.getDebitocredito());
                    itemrqmov.setCode(itemtran.getPk().getRubro());
                    itemrqmov.setClone(true);  
                }
            }
            Item item=new Item(this.financialRequest,itemrqmov, itemtran);
            this.items.add(item);
        }
    }


    /**
     * Agrega la lista de items padres a la lista de items adicionar si en la transaccion estan de
     * acuerdo a la configuracion completarrubros
     * @param pTitemsdefinition
     * @param pItemsrequest
     * @throws Exception
     */
    protected void addChildItems(List<Titemdefinition> pTitemsdefinition, List<ItemRequest> pItemsrequest) throws Exception {

        // Parent completion runs only when completarrubros is "1". On reversal transactionid is
        // never loaded.
        if (this.transactionid.getCompletarrubros()!=null && this.transactionid.getCompletarrubros().compareTo("1")==0) {
            for (int i = 0; i < pTitemsdefinition.size(); i++) {
                Titemdefinition obj=pTitemsdefinition.get(i);
                List<Titemdefinition> itemstransaction=null;
                try{
                    itemstransaction=this.financialHelper.getItemdefinitionParent(this.financialRequest,obj.getPk().getRubro());
                }catch(TorravioException e){
                    // FIN001 from the parent lookup means this rubro has no parent definitions and
                    // is skipped. Any other error stops the voucher.
                    if(e.getCode().compareTo("FIN001")==0)
                        continue;
                    else
                        throw e;
                }
                if(itemstransaction!=null){
                    addchildItem(itemstransaction,pTitemsdefinition,pItemsrequest);
                }
            }
        }
    }

    /**
     * Agrega la lista de items padres a la lista de items adicionar si en la transaccion
     * @param itemstransaction
     * @param pTitemsdefinition
     * @param pItemsrequest
     * @throws Exception
     */
    private void addchildItem(List<Titemdefinition> itemstransaction, List<Titemdefinition> pTitemsdefinition,List<ItemRequest> pItemsrequest) throws Exception {
        for (Titemdefinition itemtransaction : itemstransaction) {
            List<Titemdefinition> complementaryitems=this.financialHelper.getItemdefinition(this.financialRequest, itemtransaction.getPk().getRubro());
            for (Titemdefinition complemtaryitem : complementaryitems) {
                if (this.exitsitemRequest(complemtaryitem, pItemsrequest)) {
                    continue;
                }
                if (this.exitsitemTransaction(complemtaryitem, pTitemsdefinition)) {
                    continue;
                }
                // pTitemsdefinition is the list addChildItems walks by index up to its current
                // size, so definitions added here are expanded too. The two existence checks keep
                // a rubro from being added twice.
                pTitemsdefinition.add(complemtaryitem);
            }
        }
    }

    /**
     * Agrega los rubros asociados a la lista de items que fueron incluidos de la transaccion
     * @param pAssociatedItems
     * @throws Exception
     */
    private void addAsocciatedItems(List<ItemRequest> pAssociatedItems) throws Exception {
        List<Titemdefinition> titemsdefinition;
        for(ItemRequest itemrequest:pAssociatedItems){
            // Clearing the side lets the definitions of the associated rubro decide debit or
            // credit.
            itemrequest.setDebitcredit(null);
            titemsdefinition=this.financialHelper.getItemdefinition(this.financialRequest,itemrequest.getCode());
            // Incluir los codigos contables si no estan (misma logica que agregar rubros).
            for (Titemdefinition itemtran : titemsdefinition) {
                if (!exitsitem(itemtran, itemrequest)) {
                    itemrequest.setExpirecategory(false);
                    itemrequest.setUpdateDailyProvisionToZero(false);
                    itemrequest.setRoundbalance(false);
                    ItemRequest itemrqmov=itemrequest;
                    if(itemrequest.getCode().compareTo(itemtran.getPk().getRubro())!=0){
                        // si ya esta entre los rubros asociados se salta
                        if(this.exitsitemRequest(itemtran,pAssociatedItems)){
                            continue;
                        }else{
                            itemrqmov =itemrequest.cloneMe();
                            itemrqmov.setCode(itemtran.getPk().getRubro());
                            // When the definition sets no account status, the current status of
                            // the request's account is used.
                            if(itemtran.getCestatuscuenta()==null){
                                itemrqmov.setAccountstatus(this.transactionData.getAccount(this.financialRequest.getCompany(), itemrequest.getAccount()).getCestatuscuenta());
                            }
                        }
                    }
                    Item item=new Item(this.financialRequest,itemrqmov,itemtran);
                    this.items.add(item);
                }
            }
        }
    }


    /**
     * Agrega los rubros faltantes al ajuste
     * @param lItems
     * @throws Exception
     */
    protected void addAdjustItems(List<ItemRequest> lItems) throws Exception {
        // Only transactions flagged completarrubros = "1" fill in adjustment rubros. They are
        // added with amount zero, copied from the first request item, so the request must not be
        // empty.
        if (this.transactionid.getCompletarrubros() != null && this.transactionid.getCompletarrubros().compareTo("1") == 0) {
            List<Titemdefinition> titemsdefinition=this.financialHelper.getItemsReturnAdjust(this.financialRequest.getSubsystem(),
                    this.financialRequest.getTransaction(), this.financialRequest.getVersion());
            List<Integer> ladditems=new ArrayList<Integer>();
            adjust:
            for (Titemdefinition obj : titemsdefinition) {
                for (ItemRequest ireq : lItems) {
                    if (ireq.getCode().compareTo(obj.getPk().getRubro())==0) {
                        continue adjust;
                    }
                }
                ladditems.add(obj.getPk().getRubro());
            }
            for(Integer obj:ladditems){
                ItemRequest ireq=lItems.get(0).cloneMe();
                ireq.setCode(obj);
                ireq.setAmount(BigDecimal.ZERO);
                lItems.add(ireq);
            }
        }
    }

    /**
     * Metodo que calcula la tarifa para cada item que tenga el tipo de transaccion
     * @throws Exception
     */
    protected void calculateTariff() throws Exception {
        if (this.reverse)
            return;
        List<Item> items=this.getItems();
        List<Integer> processeditem=new ArrayList<Integer>();
        for (Item item : items) {
            //Se calcula la tarifa para rubros clonados o cuyo monto sea 0
            if (item.getItemrequest().isClone()
                    || item.getItemrequest().getAmount().compareTo(Constant.BD_ZERO) <= 0) {
                calculateTariffbyItem(item,processeditem);
            }
        }
    }


    /**
     * Calcula la tarifa si es que tiene configurada una para el rubro
     * @param item
     * @param processeditem
     * @throws Exception
     */
    private void calculateTariffbyItem(Item item,List<Integer> processeditem) throws Exception {
        Titemdefinition titemdefinition=item.getTitemdefinition();
        String havetariff=titemdefinition.getTienetarifario();
        // The ITF flag is recalculated for each item in turn, so later steps see the value from
        // the last item that went through here.
        this.itf=isITF(titemdefinition);
        if(!this.itf)
            this.itf=titemdefinition.getCategoria().compareTo("ITF")==0;
        // A rubro is costed once per voucher. processeditem also holds the parent rubros filled
        // from it.
        if (havetariff!=null && havetariff.compareTo("1")==0
                && !processeditem.contains(item.getCode())) {
            calculateItemTariff(titemdefinition,item,processeditem);
        }
    }
    
    
    private boolean validateITF(Item item) throws Exception{
        if(this.itf &&item.getItemrequest().isSameclient())
            return true;
        if(this.itf &&item.getMovement().getTaccount().getExoneradoimpuesto()!=null &&item.getMovement().getTaccount().getExoneradoimpuesto().compareTo("1")==0)
            return true;
        return false;
    }
    
    private boolean isITF(Titemdefinition titemdefinition){
        return titemdefinition.getCategoria().compareTo("ITF")==0;
    }

    /**
     * Calcula el valor tarifario del rubro y lo propaga a los rubros padre
     * @param titemdefinition
     * @param item
     * @param processeditem
     * @throws Exception
     */
    private void calculateItemTariff(Titemdefinition titemdefinition,Item item,List<Integer> processeditem) throws Exception{
        BigDecimal amount = Constant.BD_ZERO,valor=Constant.BD_ZERO;
        Tariff tariff=null;
        // Under ITF, an exempt account or a movement to the same client skips the rate, so zero is
        // passed on to the parents.
        if(!validateITF(item)){
            if (titemdefinition.getRubro_padre() != null) {
                //obtengo el monto Base tarifario
                amount = getBaseAmount(titemdefinition,item);
            }
            tariff = new Tariff(item.getMovement().getTaccount(),this.financialRequest,item.getCode(),amount);
            valor=tariff.calculate(item.getMovement().getTcategorydetail().getNumerodecimales());
            // For an item that is not a clone, the calculated tariff is stored, but a positive
            // value already on the movement is what gets passed on to the parents.
            if (!item.getItemrequest().isClone()){
                item.getMovement().setValorcalculotarifario(valor);
                if (item.getMovement().getValormonedacuenta().compareTo(Constant.BD_ZERO) > 0) {
                    valor = item.getMovement().getValormonedacuenta();
                }
            }
        }
        processeditem.add(item.getCode());
        item.completeammountParentitem(this.items,item,processeditem,valor,item.getMovement().getCmoneda_cuenta(),tariff);
    }

    /**
     * Obtencion del monto base dependiendo si es ITF o TARIFA
     * @param titemdefinition
     * @param item
     * @return
     */
    private BigDecimal getBaseAmount(Titemdefinition titemdefinition,Item item) throws Exception {
        BigDecimal amount=Constant.BD_ZERO;
        if (this.itf) {
            amount=getItfAmount(item);
        }else{
            amount=getTariffAmount(titemdefinition,item);
        }
        return amount;
    }
    /**
     * Sino necesita un FinancialRequest desplegable y tiene un rubro de monto base se obtiene este del
     * rubro
     * @param titemdefinition
     * @param item
     * @return monto base
     */
    private BigDecimal getTariffAmount(Titemdefinition titemdefinition, Item item) throws Exception{
        BigDecimal amount=Constant.BD_ZERO;
        boolean existsparent=false;
        for(Item itm:this.items){
            // The pair item of this rubro is never taken as its base; an item without a pair may be.
            if(itm.getTitemdefinition().getRubro_par()==null || item.getCode().compareTo(itm.getTitemdefinition().getRubro_par())!=0){
                if (itm.getCode().compareTo(titemdefinition.getRubro_padre()) == 0) {
                    amount = itm.getMovement().getValormonedacuenta();
                    existsparent=true;
                    break;
                }
            }
        }
        if(!existsparent){
            // The base amount must come from an item of the parent rubro already in the voucher.
            // Without one, FIN057 is raised.
            throw new TorravioException("FIN057","RUBRO PADRE {0} DE MONTO BASE NO ENVIADO SUBSISTEMA {1} TRANSACCION {2} VERSION {3} ",new Object[]{titemdefinition.getRubro_padre(),titemdefinition.getPk().getCsubsistema(), titemdefinition.getPk().getCtransaccion(),titemdefinition.getPk().getVersiontransaccion()});
        }
        return amount;
    }
    
    /**
     * Suma los debitos de grupo de balance menor a 6 como monto base del ITF
     * @param item
     * @return
     */
    private BigDecimal getItfAmount(Item item) throws Exception{
        BigDecimal amount=Constant.BD_ZERO;
        for(Item itm:this.items){
            if(itm.getTitemdefinition().getRubro_par()!=null &&item.getCode().compareTo(itm.getTitemdefinition().getRubro_par())==0){
                continue;
            }
            if (itm.isSavemovement()) {
            // Only debits in balance groups that sort before "6" make up the ITF base. The pair
            // item of the taxed rubro is skipped.
            if(itm.getMovement().getDebitocredito().compareTo("D")==0 &&
                    itm.getMovement().getCgrupobalance().compareTo("6")<0)
                amount=amount.add(itm.getMovement().getValormonedacuenta());
            }
        }
        return amount;
    }

    

    /**
     * Indica si el item del FinancialRequest se encuentra en la transaccion ya sea para voucher contable
     * o si el rubro a repetirse por el cajero
     * @param pTitemdefinition
     * @param pItem
     * @return exists
     * @throws Exception
     */
    protected boolean exitsitem(Titemdefinition pTitemdefinition, ItemRequest pItem) throws Exception {
        boolean exists = false;
        // For an accounting voucher or a repeating request item, this always reports "not
        // present", so the same rubro may appear more than once.
        if (!(this.financialRequest.isAccountingvoucher())) {
            if (!pItem.isRepeating()) {
                for (Item item : this.items) {
                    if (pTitemdefinition.getPk().getRubro().compareTo(item.getCode()) == 0) {
                        exists = true;
                        break;
                    }
                }
            }
        }
        return exists;
    }
    
    private boolean exitsitem(int group, TItem pTitemdefinition, ItemRequest pItem) throws Exception {
        boolean exists = false;
        if (!(this.financialRequest.isAccountingvoucher())) {
            if (!pItem.isRepeating()) {
                // The template path checks for duplicates only inside the group of the current
                // request item, so the same rubro may appear in different groups.
                List<Item> items=(List<Item>)itemsgroup.get(group);
                if(items!=null){
                    for (Item item : items) {
                        if (pTitemdefinition.getCode().compareTo(item.getCode()) == 0) {
                            exists = true;
                            break;
                        }
                    }
                }
            }
        }
        return exists;
    }    
    

    /**
     * Indica si el item esta en el request del usuario
     * @param pTitemdefinition
     * @param itemsrequest
     * @return flag de existencia
     * @throws Exception
     */
    protected boolean exitsitemRequest(Titemdefinition pTitemdefinition,List<ItemRequest> itemsrequest) throws Exception {
        boolean exists=false;
        // An accounting voucher never treats a rubro as already requested, so nothing is skipped
        // on that account.
        if(this.financialRequest.isAccountingvoucher()){
            return exists;
        }
        for(ItemRequest item:itemsrequest){
            if(pTitemdefinition.getPk().getRubro().compareTo(item.getCode())==0){
                return true;
            }
        }
        return exists;
    }

    /**
     * Indica si el item esta ya en la lista de items de la transaccion
     * @param pTitemdefinition
     * @param pTitemsdefinition
     * @return flag de existencia
     * @throws Exception
     */
    private boolean exitsitemTransaction(Titemdefinition pTitemdefinition,List<Titemdefinition> pTitemsdefinition) throws Exception {
        boolean exists=false;
        if(this.financialRequest.isAccountingvoucher()){
            return exists;
        }
        for(Titemdefinition item:pTitemsdefinition){
            if(pTitemdefinition.getPk().getRubro().compareTo(item.getPk().getRubro())==0){
                return true;
            }
        }
        return exists;
    }


    /**
     * Metodo para comprobar si la transaccion esta definida en la tabla de transacciones
     * @param pFinancialRequest
     * @throws Exception
     */
    private void checkTransaction(FinancialRequest pFinancialRequest) throws Exception {
        // Reversals skip the lookup, so transactionid stays null on that path.
        if (!this.reverse) {
            this.transactionid = this.transactionData.getTransactionid(pFinancialRequest);
            if (this.transactionid == null) {
                throw new TorravioException("FIN002","TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONESID SUBSISTEMA {0} TRANSACCION {1} VERSION {2}",
                        new Object[] {pFinancialRequest.getSubsystem(),pFinancialRequest.getTransaction(),pFinancialRequest.getVersion()});
            }
        }
    }

    /**
     * Metodo que verifica si pide la caja multiple
     * @throws Exception
     */
    private void checkMultipleCashier() throws Exception {
        // With multiplecashier on, a request without a transaction person is rejected with FIN018.
        if (FinancialParameters.getConfig().getBoolean("multiplecashier")) {
            if(this.financialRequest.getTransactionperson()==null){
               throw new TorravioException("FIN018","CONDUCTOR REQUERIDO",new Object[0]);
            }
        }
    }

    /**
     * Metodo que ejecuta los comandos para cada item
     * @throws Exception
     */
    protected void executeitemcommands() throws Exception {
        for (Item item : this.items) {

            item.ejecuteCommands();

            //Reemplaza los datos de la cuenta en los comodines
            Wildcard.getInstance().complete(item.getMovement());
            // The wildcard data must be filled in before the balance validation reads the
            // movement.
            FinancialHelper.getInstance().validateBalance(item.getMovement());
        }
    }

    /**
     * Metodo para calcular el debito
     * @throws Exception
     */
    protected void calculateDebitamount() throws Exception {
        Movement movement=null;
        String account=null,account_debit=null;
        this.debitamount=Constant.BD_ZERO;
        for (Item item : this.items) {
            movement=item.getMovement();
            if (movement.getCategoria().compareTo("DEPVEF") == 0 ){
                // Only DEPVEF movements that pass iscalculate feed the debit and overdraft totals.
                if(iscalculate(movement,item)){
                    account_debit=calculateDebitamount(account_debit,item,movement);
                    account=calculateOverdrawAmount(account,item,movement);
                }
            }
        }

    }

    /**
     * Indica si el movimiento es un debito guardado de vista o INTERS que entra en el calculo
     * @param movement
     * @param item
     * @return
     * @throws Exception
     */
    private boolean iscalculate(Movement movement,Item item) throws Exception{
        if(movement.getCsubsistema().compareTo(SubsystemTypes.VIEW.getCode())==0
                || movement.getCategoria().compareTo("INTERS")==0){
            if(movement.getDebitocredito().compareTo("D")==0){
                if (item.isSavemovement()) {
                    // A saved debit counts when its category is not flagged as cash. A
                    // cash-flagged debit counts only for INTERS.
                    if((movement.getTcategorydetail().getEfectivo() == null
                            || movement.getTcategorydetail().getEfectivo().compareTo("0") == 0)){
                        return true;
                    }else{
                        if(movement.getCategoria().compareTo("INTERS") == 0){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Acumula el monto debitado de la primera cuenta encontrada
     * @param account_debit
     * @param item
     * @param movement
     * @return
     * @throws Exception
     */
    private String calculateDebitamount(String account_debit,Item item, Movement movement) throws Exception{
        // The balance group is compared as a string, so only groups that sort before "6" count.
        // The total covers only the first account found; debits to other accounts are ignored.
        if(movement.getCgrupobalance().compareTo("6") < 0){
            if(account_debit != null){
                if(account_debit.compareTo(item.getMovement().getCcuenta())==0){
                    this.debitamount = this.debitamount.add(movement.getValormonedacuenta());
                }
            }else{
                this.debitamount = this.debitamount.add(movement.getValormonedacuenta());
                account_debit = item.getMovement().getCcuenta();
            }
        }
        return account_debit;
    }
    /**
     * Acumula el monto de sobregiro de los items que lo generan
     * @param account
     * @param item
     * @param movement
     * @return
     * @throws Exception
     */
    protected String calculateOverdrawAmount(String account,Item item, Movement movement) throws Exception{
        // Items generated from an accounting template (ccodigoplantilla set) are left out of the
        // overdraft.
        if (item.isGenerateoverdraft() &&
                item.getTitemdefinition().getCcodigoplantilla() == null) {
            // The overdraft adds up while items stay on the first account seen. The tracked
            // account then moves to the current item's, so after a switch only the new account
            // counts.
            if(account==null || account.compareTo(item.getMovement().getCcuenta())==0){
                this.overdraftamount = this.overdraftamount.add(movement.getValormonedacuenta());
            }
            account = item.getMovement().getCcuenta();
        }
        return account;
    }





    /**
     *  Metodo que valida el manejo del rol
     * @param pValidaterol
     * @throws Exception
     */
    protected void validateRoll(boolean pValidaterol) throws Exception {
        if(!isvalidateroll(pValidaterol)){
            return;
        }
        BigDecimal amount=Constant.BD_ZERO;
        for(Item item:this.items){
            amount=amount.add(getAmounttoValidate(account, cahaccount, item));
        }
        if (account == null) {
            account = cahaccount;
        }
        if (account!=null) {
            new RoleValidator(this.financialRequest,account,amount);
        }

    }

    /**
     * Indica si se requiere verificar el rol
     * @param pValidaterol
     * @return rol
     * @throws Exception
     */
    private boolean isvalidateroll(boolean pValidaterol) throws Exception{
        // Role checks are skipped when the caller does not ask for them, and for batch,
        // accounting-voucher, reversal or internal transactions. They also depend on the
        // validaterol setting.
        if (!pValidaterol
                || this.financialRequest.isBatch()
                || this.financialRequest.isAccountingvoucher()
                || this.reverse) {
            return false;
        }
        if (!FinancialParameters.getConfig().getBoolean("validaterol")) {
            return false;
        }

        if (this.transactionid.getInterna() != null
                && this.transactionid.getInterna().compareTo("1") == 0)
            return false;
        return true;
    }

    /**
     * Obtencion del monto para validad el rol
     * @param account
     * @param cahaccount
     * @param item
     * @return monto a validar
     * @throws Exception
     */
    private BigDecimal getAmounttoValidate(Taccount account,Taccount cahaccount,Item item) throws Exception{
        BigDecimal amount=Constant.BD_ZERO;
        getSubsystemaccount(account,item);
        //Busca la cuenta que el cajero manejara

        getTellerAccount(cahaccount,item);
        //Si tiene configurada una tarifa no toma en cuenta
        // los rubros en el calculo del rol
        if (item.getMovement().getDebitocredito().compareTo("D") == 0 &&
            (item.getTitemdefinition().getTienetarifario() != null &&
             item.getTitemdefinition().getTienetarifario().compareTo("0") == 0 ||
             item.getTitemdefinition().getTienetarifario() == null))
            amount = amount.add(item.getMovement().getValormonedacuenta());
        return amount;
    }

    //Obtiene la cuenta del subsistema
    private void getSubsystemaccount(Taccount account,Item item) throws Exception{
        if (account == null
                && item .getMovement().getCsubsistema() != null
                && item.getMovement().getTaccount().getCsubsistema().compareTo(SubsystemTypes.CASH.getCode())!=0) {
            this.account = item.getMovement().getTaccount();
        }
    }

    //Obtiene la cuenta del subsistemas teller
    private void getTellerAccount(Taccount cahaccount,Item item) throws Exception{
        if (cahaccount ==null &&
            item .getMovement().getCsubsistema() != null &&
            item.getMovement().getTaccount().getCsubsistema().compareTo(SubsystemTypes.CASH.getCode())==0) {
            this.cahaccount =item.getMovement().getTaccount();
        }
    }

    /**
     * Metodo que registra los items para posterior guardado
     * @throws Exception
     */
    protected void registerItems() throws Exception {
        for (Item item : this.items) {
            // movimientos que tengan cero
            if (item.getMovement().getValormonedaoficial().compareTo(Constant.BD_ZERO)==0){
                /*RECHAZO EXONERACION DE IMPUESTOS DE INTERES POR PARAMETROS DE PRODUCTOS*/
                 if(!reverse && !item.getItemrequest().isRoundbalance() && !isTransactionProvision() && itf){
                     continue;
                 }
            }
            // The pair's accounting code is filled before the official value is computed and
            // before the movement is registered.
            completeCoupleAccountingcode(item);
            item.calculateOfficialValue();
            registerItem(item);
            manageItemProvision(item);
            manageItemMultileCashier(item);
        }

    }

    /**
     * Completa el codigo contable en los items que tengan el parametro "completarrubrocontable" y si es
     * un rubro local que almacena correctamente el codigo contable de la una de las contrapartidas
     * @param pItem
     * @throws Exception
     */
    protected void completeCoupleAccountingcode(Item pItem) throws Exception {
        if (!this.financialRequest.isCompletecoupleaccountingcode())
           return;

       if(pItem.getMovement().getTcategorydetail().getCtiposaldocategoria().compareTo("ACC")!=0){
          return;
       }

       for (Item item : this.items) {
          // When several items match the pair rubro, the last one in the list wins.
          if(item.getTitemdefinition().getPk().getRubro().compareTo(pItem.getTitemdefinition().getRubro_par())==0){
             pItem.getMovement().setCoupleaccountingcode(item.getMovement().getCodigocontable());
          }
       }


    }


    /**
     * Metodo que ajusta monto si es que tiene decimales superior a uno
     * @throws Exception
     */
    private void adjustAmount() throws Exception {
        BigDecimal debits=Constant.BD_ZERO;
        BigDecimal credits=Constant.BD_ZERO;
        for (Item item : this.items) {
            if(item.getMovement().getDebitocredito().compareTo("D")==0){
                debits=debits.add(item.getMovement().getValormonedacuenta());
            }else{
                credits=credits.add(item.getMovement().getValormonedacuenta());
            }
        }
        // Only the size of the imbalance counts, not which side is larger. A difference of exactly
        // one or less is left as it is.
        BigDecimal balance=debits.subtract(credits).abs();
        if (balance.compareTo(BigDecimal.ONE) > 0) {
            this.completeAdjustValue(balance);
        }
    }

    /**
     * Metodo que ejecuta el ajuste si es que tiene un item para ajuste
     * @param pAmount
     * @throws Exception
     */
    private void completeAdjustValue(BigDecimal pAmount) throws Exception {
        for (Item item : this.items) {
            String adjust=item.getTitemdefinition().getAjustepordecimales();
            if(adjust!=null && adjust.compareTo("1")==0)
                item.getMovement().setValormonedacuenta(pAmount);
        }
    }

    /**
     * Registra los items en la transaccion si no es provision
     * @param pItem
     * @throws Exception
     */
    protected void registerItem(Item pItem) throws Exception {
        // Provision transactions never register movements or update balances here. Their items go
        // through manageItemProvision instead.
        if(pItem.isSavemovement() && !isTransactionProvision()){
            Movement movement=pItem.getMovement();
            
            //Calculo arreglado si viene de otro canal no redondeado
            boolean isFixRoundMovement = PropertiesHandler.getConfig("financial").getBoolean("movement.fixround.financial", false);
            if(isFixRoundMovement) {
            // Dividing by one with a scale and BigDecimal.ROUND_HALF_UP rounds
            // each value to the currency's decimals. Example: 10.125 with 2 decimals gives 10.13.
            movement.setValormonedacuenta(movement.getValormonedacuenta().divide(Constant.BD_ONE, movement.getTcurrencyid().getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP));
            movement.setValormonedaoficial(movement.getValormonedaoficial().divide(Constant.BD_ONE, movement.getTcurrencyid().getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP));
            movement.setValormonedamovimiento(movement.getValormonedamovimiento().divide(Constant.BD_ONE, movement.getTcurrencyid().getNumerodecimales().intValue(), BigDecimal.ROUND_HALF_UP));
            }
            
            this.transactionData.addItems(pItem);
            //Si se encuentra activo el campo para detallar los rubros
            //agrega los items a un conjunto de items para ser grabados
            //dentro de la transaccionmaster
            String queryitems=RequestData.getDetail().findFieldByName("CONSULTARUBROS") == null ? null : (String) RequestData.getDetail().findFieldByName("CONSULTARUBROS").getValue();
            if(queryitems!=null && queryitems.compareTo("true")==0){
                this.transactionData.getQitems().add(pItem);
            }
            updateTBalance(movement);
        }
    }

    /**
     * Actualiza los saldos en linea o desde la fecha contable indicada en el detalle
     * @param movement
     * @throws Exception
     */
    protected void updateTBalance(Movement movement) throws Exception {
    	 // FECHACONTABLE and FECHACONTABLEHASTA are created empty in the detail if they are
    	 // absent, so the real-date value may be null and is not a missing field.
    	 Date dateValue= RequestData.getDetail().findFieldByNameCreate("FECHACONTABLE").getRealDateValue();
         Date dateValuetO= RequestData.getDetail().findFieldByNameCreate("FECHACONTABLEHASTA").getRealDateValue();
         if(dateValuetO == null){
             dateValuetO= ApplicationDates.DEFAULT_EXPIRY_DATE;
         }
        // Without FECHACONTABLE, or when the movement is not after it, the ordinary online balance
        // update runs. Only a movement dated after FECHACONTABLE triggers the range update.
        if (dateValue == null
                || movement.getFcontable().compareTo(dateValue)<=0){
            updateBalance(movement);
        }else {
            updateBalanceSaldoFvalor(movement,dateValue,dateValuetO);
        }
    }

    /**
     * Actualiza los saldos financieros si la categoria del rubro lo solicita
     * @param pMovement
     * @throws Exception
     */
    private void updateBalance(Movement pMovement) throws Exception {
        String updateonline=pMovement.getTcategorydetail().getActualizasaldoenlinea();
        if(updateonline!=null && updateonline.compareTo("1")==0){
            // For UTICAM and PERCAM the account-currency value is zeroed before the balance
            // update. This changes the movement itself, not just the balance.
            if(pMovement.getCategoria().compareTo("UTICAM")==0 || pMovement.getCategoria().compareTo("PERCAM")==0){
                pMovement.setValormonedacuenta(BigDecimal.ZERO);
            }
            Balance balance = new Balance(pMovement);
            balance.update();
        }
    }

    /**
     * Actualiza los saldos contables del rango de fechas indicado, creando o expirando registros
     * de saldo segun corresponda
     * @param pMovement
     * @param Fdesde
     * @param Fhasta
     * @throws Exception
     */
    private void updateBalanceSaldoFvalor(Movement pMovement,Date Fdesde,Date Fhasta) throws Exception {

        BalanceHelper balanceHelper=new BalanceHelper();
        BalanceList<Tbalance> balanceList= balanceHelper.getBalanceAccounting(pMovement.getCpersona_compania(), pMovement.getCcuenta(), Fdesde, Fhasta, pMovement.getCgrupobalance(), pMovement.getCategoria());
        // The movement is dated at the start of the range, so created balances and the later
        // registration use Fdesde.
        pMovement.setFcontable(Fdesde);
        Tbalancegroupid tbalancegroupid = this.financialHelper.getBalancegroup(pMovement.getCgrupobalance());
        // With no balances in the range, a single zero balance is opened from Fdesde with the
        // default expiry date, then the movement is applied to it.
        if(balanceList==null || balanceList.isEmpty()){
            Tbalance balance=createNewBalance(pMovement,Fdesde, ApplicationDates.DEFAULT_EXPIRY_DATE);
            updateBalance(balance,tbalancegroupid,pMovement);

        }
        else {
            // balanceList is walked in the order it comes back. Only the first record is compared
            // with Fdesde; every record in the list then gets the movement added.
            int num=0;
            for (Tbalance tbalance : balanceList) {
                if(num==0){
                    // A first record that starts before Fdesde is split. The part before Fdesde
                    // keeps its old values, and the record itself is moved to start on Fdesde, so
                    // the movement counts only from Fdesde on.
                    if(tbalance.getFcontabledesde().compareTo(Fdesde) < 0)
                        expireBalance(tbalance,Fdesde);
                    // A first record that starts after Fdesde leaves a gap, which is filled with a
                    // new zero balance from Fdesde to the day before that record. Example: Fdesde
                    // on the 10th and a first record from the 15th give a new record from the 10th
                    // to the 14th.
                    if(tbalance.getFcontabledesde().compareTo(Fdesde) > 0){
                        Dates daccounting = new Dates(tbalance.getFcontabledesde());
                        // This is the day before the existing record starts.
                        daccounting.addField(Calendar.DAY_OF_YEAR,-1);
                        Tbalance oldbalance= createNewBalance(pMovement, Fdesde, daccounting.getDate());
                        updateBalance(oldbalance,tbalancegroupid,pMovement);
                    }
                }
                updateBalance(tbalance,tbalancegroupid,pMovement);
                num++;
            }
        }
    }

    public void updateBalance(Tbalance tbalance, Tbalancegroupid tbalancegroupid, Movement pMovement) throws Exception {

        tbalance.setAjusteinteresoficial(getAjustingOfficialInterest(pMovement,tbalance,tbalancegroupid));
        tbalance.setAjusteinteres(getAjustingInterest(pMovement,tbalance,tbalancegroupid));
        tbalance.setCusuario(pMovement.getCusuario());
        Helper.saveOrUpdate(tbalance);

    }

    /**
     * The new balance takes the account data from the movement but starts at zero balance and zero
     * interest adjustment. The values are added afterwards through updateBalance.
     */
    public Tbalance createNewBalance(Movement pMovement,Date dateFrom,Date dateTo) throws Exception {
        Balance balance=new Balance(pMovement);
        balance.getAccountData(balance.getTbalance());
        Tbalance newbalance= balance.getTbalance().cloneMe();
        newbalance.setFcontablehasta(dateTo);
        newbalance.getPk().setFhasta(dateTo);
        newbalance.setFdesde(dateFrom);
        newbalance.setFcontabledesde(dateFrom);
        newbalance.setAjusteinteres(BigDecimal.ZERO);
        newbalance.setAjusteinteresoficial(BigDecimal.ZERO);
        newbalance.setSaldomonedacuenta(BigDecimal.ZERO);
        newbalance.setSaldomonedaoficial(BigDecimal.ZERO);
        // The partition is derived from the end date, so it has to be set after setFhasta.
        newbalance.getPk().setParticion(FormatDates.formatFPartition(newbalance.getPk().getFhasta()));
        return newbalance;
    }

    public BigDecimal getAjustingOfficialInterest(Movement pMovement,Tbalance tbalance, Tbalancegroupid tbalancegroupid) throws Exception {
        BigDecimal ajusteinteresoficial = null;
        // When the movement is on the side the balance group adds, the value is added; otherwise
        // it is subtracted. Example: an existing 100 with a movement of 30 on the adding side
        // gives 130, on the other side 70. With no previous value it gives 30 or -30.
        if (tbalancegroupid.getSuma().compareTo(pMovement.getDebitocredito())==0) {
            ajusteinteresoficial = tbalance.getAjusteinteresoficial()!=null?tbalance.getAjusteinteresoficial().add(pMovement.getValormonedaoficial()):pMovement.getValormonedaoficial();
        } else {
            ajusteinteresoficial = tbalance.getAjusteinteresoficial()!=null?tbalance.getAjusteinteresoficial().subtract(pMovement.getValormonedaoficial()):pMovement.getValormonedaoficial().multiply(Constant.BD_ONE_NEGATIVE);
        }
        return ajusteinteresoficial;
    }

    public BigDecimal getAjustingInterest(Movement pMovement, Tbalance tbalance,Tbalancegroupid tbalancegroupid) throws Exception {
        BigDecimal ajusteinteres = null;
        // Same sign rule as the official value, applied to the account-currency value.
        if (tbalancegroupid.getSuma().compareTo(pMovement.getDebitocredito())==0) {
            ajusteinteres = tbalance.getAjusteinteres()!=null?tbalance.getAjusteinteres().add(pMovement.getValormonedacuenta()):pMovement .getValormonedacuenta();
        } else {
            ajusteinteres = tbalance.getAjusteinteres()!=null?tbalance.getAjusteinteres().subtract(pMovement.getValormonedacuenta()):pMovement .getValormonedacuenta().multiply(Constant.BD_ONE_NEGATIVE);
        }
        return ajusteinteres;
    }

    public static void expireBalance(Tbalance pTbalance,Date fdate) throws Exception{

        // The day before fdate becomes the end of the expired copy.
        Dates daccounting = new Dates(fdate);
        daccounting.addField(Calendar.DAY_OF_YEAR,-1);
        // The clone keeps the amounts and the old start and ends the day before fdate. The
        // original record is then moved to start on fdate. Both are saved, so the two periods sit
        // next to each other with no overlap.
        Tbalance oldbalance= pTbalance.cloneMe();
        oldbalance.setFcontablehasta(daccounting.getDate());
        oldbalance.getPk().setFhasta(daccounting.getDate());
        pTbalance.setFdesde(fdate);
        pTbalance.setFcontabledesde(fdate);
        Helper.saveOrUpdate(oldbalance);
        Helper.update(pTbalance);
    }



    /**
     * Metodo para verificar si hay un cambio de fecha de acuerdo
     * a la configuracion de la cuenta contable del rubro
     * @throws Exception
     */
    protected void checkAccountingdateItems() throws Exception {
        if (this.reverse || this.financialRequest.isBatch()){
            return;
        }
        String account="";
        Integer company=0;
        Date newaccountingdate=null;
        Movement movement=null;
        for (Item item : this.items) {
            movement=item.getMovement();
            // A new balance check runs when the company or the account differs from the previous
            // item's. The starting values "" and 0 make the first item always checked.
            if(movement.getCpersona_compania().compareTo(company)!=0 || movement.getCcuenta().compareTo(account)!=0){
                Balance balance=new Balance(movement,true);
                newaccountingdate=balance.validateAcountingdate();
                company=movement.getCpersona_compania();
                account=movement.getCcuenta();
            }
            // The first item that yields a new accounting date stops the scan. That item's
            // movement is then passed on to executeBatch.
            if(newaccountingdate!=null){
               break;
            } 
        }
        executeBatch(newaccountingdate, movement);
    }

    /**
     * Ejecucion del cierre si esta seteado en el lote y la fecha de la transaccion es menor
     * al que debe informar
     * @param newaccountingdate
     * @param movement
     * @throws Exception
     */
    private void executeBatch(Date newaccountingdate,Movement  movement) throws Exception {
        // Dates change only when the account requires a date later than the request's accounting
        // date. The next accounting date is then taken from the company calendar, not from the
        // value returned by the account check.
        if(newaccountingdate!=null && this.financialRequest.getAccountingDate().compareTo(newaccountingdate)<0){
            newaccountingdate = FinancialHelper.getInstance().getNextAccountingdate(movement.getTaccount().getPk().getCpersona_compania(), 0,this.financialRequest.getAccountingDate());

            //cambia todas las fechas del tipo contable
            if(this.financialRequest.getAccountingDate().compareTo(this.financialRequest.getValuedate())==0)
                this.financialRequest.setValuedate(newaccountingdate);
            this.financialRequest.setAccountingDate(newaccountingdate);
            this.financialRequest.setProcessdate(newaccountingdate);
            this.transactionData.setAccountingdate(newaccountingdate);
            this.transactionData.getFinancialTransaction().getFinancialRequest().setAccountingDate(newaccountingdate);
            this.transactionData.getFinancialTransaction().getFinancialRequest().setValuedate(newaccountingdate);
            this.transactionData.getFinancialTransaction().getFinancialRequest().setProcessdate(newaccountingdate);
            // Every item's movement is redated, so all movements of the voucher share the new
            // accounting date.
            for (Item item : this.items) {
                movement=item.getMovement();
                movement.setFcontable(newaccountingdate);
            }
            //genera un evento para que la transaccion incluya el cierre en linea
            EndDateCommand command = (EndDateCommand)Class.forName("com.torravio.view.batch.AccountBatchOnLine").newInstance();
            command.process(RequestData.getDetail(),this);
            log.debug("Proceo cierre de cuenta en linea");
        }
    }

    /**
     * Metodo que actualiza la caja multiple
     * @param pItem
     * @throws Exception
     */
    protected void updateTmultiplCashier(Item pItem) throws Exception {
        Movement movement=pItem.getMovement();
        Tmultipletransactioncashier tmultiplecashier=this.getTmultipletransactioncashier(pItem);
        if(pItem.getAffectcashier().compareTo("E")==0){
            // A movement that is not flagged isAdd increases the cashier balance, and one flagged
            // isAdd decreases it.
            if (!movement.isAdd()) {
                tmultiplecashier.setSaldoefectivo(tmultiplecashier.getSaldoefectivo().add(movement.getValormonedacuenta()));
            } else {
                tmultiplecashier.setSaldoefectivo(tmultiplecashier.getSaldoefectivo().subtract(movement.getValormonedacuenta()));
            }

            // A negative cash balance aborts with FIN068. The balance has already been changed on
            // the detached record at that point.
            if(tmultiplecashier.getSaldoefectivo().compareTo(BigDecimal.ZERO)<0){
                throw new TorravioException("FIN068","SALDO EFECTIVO DE CAJA MULTIPLE NO PUEDE SER NEGATIVO.",new Object[0]);
            }
        }else if(pItem.getAffectcashier().compareTo("C")==0){
            if (!movement.isAdd()) {
                tmultiplecashier.setSaldocheques(tmultiplecashier.getSaldocheques().add(movement.getValormonedacuenta()));
            } else {
                tmultiplecashier.setSaldocheques(tmultiplecashier.getSaldocheques().subtract(movement.getValormonedacuenta()));
            }
            // A negative cheque balance aborts with FIN069.
            if(tmultiplecashier.getSaldocheques().compareTo(BigDecimal.ZERO)<0){
                throw new TorravioException("FIN069","SALDO CHEQUES DE CAJA MULTIPLE NO PUEDE SER NEGATIVO.",new Object[0]);
            }
        }
    }

    /**
     * Ejecuta los comandos en
     * el proceso de ejecucion
     * @throws Exception
     */
    protected void executeProcessCommands() throws Exception {
        if (this.comandstransaction != null) {
            for (Tcommandtransaction command:this.comandstransaction) {
                // Command events: "I" runs at the start, "P" after amounts are calculated, and "F"
                // after registration. Commands run in the order returned.
                if(command.getEvento().compareTo("P")==0)
                  executeCommand(command);
            }
        }
    }

    /**
     * Metodo que realiza las acciones de inicializacion y validacion de acuerdo a un comando definido
     * que se ejecute hasta el final de la transaccion
     * @throws Exception
     */
    protected void executeBeginCommands() throws Exception {
        if (this.comandstransaction!=null) {
            for (Tcommandtransaction command : this.comandstransaction) {
                if(command.getEvento().compareTo("I")==0)
                    executeBeginCommand(command);    
            }
        }
    }

    /**
     * Metodo que realiza las acciones finalez y validaciones de acuerdo a un comando definidos
     * que se ejecute hasta antes de la transaccion
     * @throws Exception
     */
    protected void executeEndCommands() throws Exception {
        if (this.comandstransaction!=null) {
            for (Tcommandtransaction command : this.comandstransaction) {
                if(command.getEvento().compareTo("F")==0)
                    executeEndCommand(command);    
            }
        }
    }


    /**
     * Metodo que ejecuta y carga dinamicamente e instancia un clase que implemente BeginTransactionCommand
     * @param pTcommandtransaction
     * @throws Exception
     */
    private void executeBeginCommand(Tcommandtransaction pTcommandtransaction) throws Exception {
        try {
            // A missing class is reported as FIN010, and a class of the wrong type as FIN019.
            // Other failures while creating or running the command propagate as they are.
            BeginTransactionCommand command = (BeginTransactionCommand)Class.forName(pTcommandtransaction.getComando()).newInstance();
            if(this.reverse)
                command.executeReverse(this);
            else
                command.executeNormal(this);
        }catch(ClassNotFoundException e){
            throw new TorravioException("FIN010","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3}",
                    e,new Object[] { pTcommandtransaction.getComando(), this.financialRequest.getSubsystem(), this.financialRequest.getTransaction(), this.financialRequest.getVersion() });
        }catch(ClassCastException e){
            throw new TorravioException("FIN019","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} NO IMPLEMENTA {4}'",
                    e,new Object[] { pTcommandtransaction.getComando(), this.financialRequest.getSubsystem(), this.financialRequest.getTransaction(), this.financialRequest.getVersion(), BeginTransactionCommand.class.getName() });
        }
    }

    /**
     * Metodo que ejecuta y carga dinamicamente e instancia un clase clase que implemente EndTransactionCommand
     * @param pTcommandtransaction
     * @throws Exception
     */
    private void executeEndCommand(Tcommandtransaction pTcommandtransaction) throws Exception {
        try {
            EndTransactionCommand command = (EndTransactionCommand)Class.forName(pTcommandtransaction.getComando()).newInstance();
            if(this.reverse)
                command.executeReverse(this);
            else
                command.executeNormal(this);
        }catch(ClassNotFoundException e){
            throw new TorravioException("FIN010","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3}",
                    e,new Object[] { pTcommandtransaction.getComando(), this.financialRequest.getSubsystem(), this.financialRequest.getTransaction(), this.financialRequest.getVersion() });
        }catch(ClassCastException e){
            throw new TorravioException("FIN019","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} NO IMPLEMENTA {4}'",
                    e,new Object[] { pTcommandtransaction.getComando(), this.financialRequest.getSubsystem(), this.financialRequest.getTransaction(), this.financialRequest.getVersion(), EndTransactionCommand.class.getName() });
        }
    }

    /**
     * Metodo que ejecuta y carga dinamicamente e instancia un clase que implemente ProcessTransactionCommand
     * @param pTcommandtransaction
     * @throws Exception
     */
    private void executeCommand(Tcommandtransaction pTcommandtransaction) throws Exception {
        try {
            ProcessTransactionCommand command = (ProcessTransactionCommand)Class.forName(pTcommandtransaction.getComando()).newInstance();
            if(this.reverse)
                command.executeReverse(this);
            else
                command.executeNormal(this);
        }catch(ClassNotFoundException e){
            throw new TorravioException("FIN010","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3}",
                    e,new Object[] { pTcommandtransaction.getComando(), this.financialRequest.getSubsystem(), this.financialRequest.getTransaction(), this.financialRequest.getVersion() });
        }catch(ClassCastException e){
            throw new TorravioException("FIN019","COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} NO IMPLEMENTA {4}'",
                    e,new Object[] { pTcommandtransaction.getComando(), this.financialRequest.getSubsystem(), this.financialRequest.getTransaction(), this.financialRequest.getVersion(), ProcessTransactionCommand.class.getName() });
        }
    }

    /**
     * Indica si es una transaccion de movimiento con provision segun configuracion de la transaccion
     * y si no es un extorno
     * @return provision
     * @throws Exception
     */
    protected boolean isTransactionProvision() throws Exception {
        if(this.reverse){
            return false;
        }else{
           // Only the exact value "1" marks a provision transaction. Reversals never count as one.
           return (this.transactionid.getProvision() != null && this.transactionid.getProvision().compareTo("1") == 0);
        }
    }

    /**
     * 
     * @return financialRequest
     */
    public FinancialRequest getFinancialRequest() {
        return this.financialRequest;
    }

    /**
     * 
     * @return debitamount
     */
    public BigDecimal getDebitamount() {
        return this.debitamount;
    }

    /**
     * 
     * @return items
     */
    public List<Item> getItems() {
        return this.items;
    }

    /**
     * 
     * @return overdraftamount
     */
    public BigDecimal getOverdrftamount() {
        return this.overdraftamount;
    }


    /**
     * Llenar los parametros de acuerdo a lo registrados
     * @param pFinancialResponse
     * @throws Exception
     */
    protected void fillResponse(FinancialResponse pFinancialResponse) throws Exception {
        for (ItemRequest obj : this.financialRequest.getItems()) {
            for (Item item : this.items) {
                // One response entry is written for each matching item, so a rubro that appears
                // several times in the voucher gives several entries.
                if(item.getCode().compareTo(obj.getCode())==0){
                    ItemRequest itemResponse=obj.cloneMe();
                    itemResponse.setAmount(item.getMovement().getValormonedacuenta());
                    pFinancialResponse.addItem(itemResponse);
                }
            }
        }

    }

    /**
     *
     * @param debitamount
     */
    public void setDebitamount(BigDecimal debitamount) {
        this.debitamount = debitamount;
    }
    
    
    private Tmultipletransactioncashier getTmultipletransactioncashier(Item pItem) throws Exception{
        Tmultipletransactioncashier tmultiplecashier = this.transactionData.getTmultipletransactioncashier(this.financialRequest);
        // The cashier record is evicted from the Hibernate session, so the origin data and
        // balances changed below are not tracked by that session.
        Helper.getSession().evict(tmultiplecashier);
        tmultiplecashier.setCsubsistema_origen(pItem.getMovement().getCsubsistema_origen());
        tmultiplecashier.setCtransaccion_origen(pItem.getMovement().getCtransaccion_origen());
        tmultiplecashier.setVersiontransaccion_origen(pItem.getMovement().getVersiontransaccion_origen());
        return tmultiplecashier;
    }

    /**
     * Actualiza la caja multiple si el item afecta efectivo o cheques
     * @param item
     * @throws Exception
     */
    protected void manageItemMultileCashier(Item item) throws Exception {
        // Only affectcashier values "C" (cheques) and "E" (cash) touch the multiple cashier; null
        // or any other value is ignored.
        if (item.getAffectcashier()!=null &&(item.getAffectcashier().compareTo("C")==0 || item.getAffectcashier().compareTo("E")==0))
            updateTmultiplCashier(item);        
    }

    /**
     * Si el item tiene provision se inserta en la lista de rubros de Tprovision en el TransactionData
     * si la transaccion fue una consolidacion de provision se agrega a la lista de items para consolidar
     * @param item
     * @throws Exception
     */
    protected void manageItemProvision(Item item) throws Exception {
        // An accounting provision inside a provision transaction adds the item to the regular
        // items. Otherwise a provision transaction that is not a reversal adds it to the provision
        // list.
        if(this.financialRequest.isAccountingProvision() && isTransactionProvision()){ 
            transactionData.addItems(item);
        }
        else if(isTransactionProvision() && !reverse){
            transactionData.addProvisionItems(item);
        } 
    }
    
    /**
     * Metodo que obtiene los items del template
     * @throws Exception
     */
    private void addItemsTemplate() throws Exception   {
        templateitems.addAll(this.financialHelper.obtainItemsTemplete(financialRequest.getSubsystem(),financialRequest.getTransaction(), financialRequest.getVersion(),financialRequest.getLanguage(),financialRequest.getCompany()));
    }

    private void completeTransactionTpl() throws Exception{
        if (!this.reverse){
            this.addItemNormalTpl();
        }else{
            this.addItemReverse();
        }
    }    
    
    private void addItemNormalTpl() throws Exception {
        List<TItem> titemsdefinition=null;
        List<ItemRequest> itemsrequest=this.financialRequest.getItems();
        ItemRequest itemreq=null;
        int group=0;
        List<ItemRequest> associated_items = null;
        for (int i = 0; i < itemsrequest.size(); i++) {
            itemreq=itemsrequest.get(i);
            associated_items=new ArrayList<ItemRequest>();
            titemsdefinition = financialHelper.getItemdefinitionByTemplate(financialRequest,itemreq.getCode(),templateitems,false);
            addChildItemsTpl(titemsdefinition,itemsrequest);
            // The returned index replaces i, so request items the template group has already
            // consumed are not processed again. The loop's own i++ then moves to the first request
            // item after the group.
            i = addItemsByGroup(titemsdefinition, itemreq, itemsrequest,associated_items, i, group);
            addAsocciatedItemsTpl(group,associated_items);
            group++;
        }
    }

    /**
     * Agrega al grupo los items del template, avanzando el indice del request mientras
     * los rubros sigan la secuencia del template
     * @param titemsdefinition
     * @param itemreq
     * @param itemsrequest
     * @param associated_items
     * @param index
     * @param group
     * @return indice del request alcanzado
     * @throws Exception
     */
    private int addItemsByGroup(List<TItem> titemsdefinition,ItemRequest itemreq, List<ItemRequest> itemsrequest,List<ItemRequest> associated_items,int index,int group) throws Exception {
        boolean iskeepsequence=false;
        for (int internalindex = 0; internalindex < titemsdefinition.size(); internalindex++) {
            TItem itemtran=titemsdefinition.get(internalindex);
            iskeepsequence = checkkeepSequence(iskeepsequence,index,internalindex,itemsrequest,titemsdefinition);
            List<Item> itemsbygroup = obtainItemsGroup(group);
            itemreq = obtainItemRq(itemtran.getIscomplement(), index, itemsbygroup, itemtran,itemsrequest);
            TMPUtil.getInstance().completeByPercent(itemreq, itemtran,index, itemsbygroup);
            TMPUtil.getInstance().completeAccount(itemreq, itemtran);
            TMPUtil.getInstance().completeMultiTeller(itemreq, itemtran);  
            TMPUtil.getInstance().verifyExchange(financialRequest, itemreq, itemtran);
            addItemTpl(group,itemtran,itemreq, associated_items);
            index = obtainIndex(iskeepsequence, index);
        }
        return index;
    }

    
    /**
     * Agrega un rubro al FinancialRequest
     * @param group 
     * @param itemtran
     * @param itemreq
     * @param associated_items
     * @throws Exception
     */
    private void addItemTpl(int group,TItem itemtran,ItemRequest itemreq,List<ItemRequest> associated_items) throws Exception {
        if (itemtran .getAssociateitem() != null
                && (itemtran.getCode().compareTo(itemreq.getCode()) == 0)) {
            ItemRequest associated_item=itemreq.cloneMe();
            associated_item.setCode(itemtran.getAssociateitem());
            associated_items.add(associated_item);
        }
        // Duplicates are checked within the group, and the item is recorded both in the flat list
        // and under its group.
        if (!exitsitem(group,itemtran, itemreq)) {
            ItemRequest itemrqmov=itemreq;
            if(itemreq.getCode().compareTo(itemtran.getCode())!=0){
                    itemrqmov = itemreq.cloneMe();
                    itemrqmov.setExpirecategory(false);
                    itemrqmov.setDebitcredit(itemtran.getDebitcredit());
                    itemrqmov.setCode(itemtran.getCode());
                    itemrqmov.setClone(true);
            }
            Titemdefinition itemtranc=toItemDefinition(itemtran);
            // The template completes the request item after the clone is made, so the request item
            // itself is left as it was.
            FinancialHelper.getInstance().completeItemRequest(itemrqmov, itemtran);
            Item item=new Item(financialRequest,itemrqmov, itemtranc,itemtran,group);
            logInfo(financialRequest,itemrqmov,group);
            items.add(item);
            itemsgroup.put(group, item);
        }
    }
    
    /**
     * Agrega la lista de items padres a la lista de items adicionar si en la transaccion estan de
     * acuerdo a la configuracion completarrubros
     * @param pTitemsdefinition
     * @param pItemsrequest
     * @throws Exception
     */
    private void addChildItemsTpl(List<TItem> pTitemsdefinition, List<ItemRequest> pItemsrequest) throws Exception {
        if (this.transactionid.getCompletarrubros()!=null && this.transactionid.getCompletarrubros().compareTo("1")==0) {
            for (int i = 0; i < pTitemsdefinition.size(); i++) {
                TItem obj=pTitemsdefinition.get(i);
                List<TItem> itemstransaction=new ArrayList<TItem>();
                try{
                    itemstransaction=financialHelper.getItemdefinitionByTemplate(financialRequest,obj.getCode(),templateitems,true);
                }catch(TorravioException e){
                    // FIN001 means no parent template items for this code, and it is skipped.
                    // Other errors propagate.
                    if(e.getCode().compareTo("FIN001")==0)
                        continue;
                    else
                        throw e;
                }
                if(!itemstransaction.isEmpty()){
                    addchildItemTpl(itemstransaction,pTitemsdefinition,pItemsrequest,obj.getCode());
                }
            }
        }
    }
    /**
     * Agrega los rubros asociados a la lista de items que fueron incluidos de la transaccion
     * @param pAssociatedItems
     * @throws Exception
     */
    private void addAsocciatedItemsTpl(int group,List<ItemRequest> pAssociatedItems) throws Exception {
        List<TItem> titemsdefinition;
        for(ItemRequest itemrequest:pAssociatedItems){
            itemrequest.setDebitcredit(null);
            titemsdefinition=this.financialHelper.getItemdefinitionByTemplate(financialRequest,itemrequest.getCode(),templateitems,false);
            // Incluir los items padre con codigos contables si no estan (misma logica que agregar rubros).
            for (TItem itemtran : titemsdefinition) {
                if (!exitsitem(group,itemtran, itemrequest)) {
                    itemrequest.setExpirecategory(false);
                    itemrequest.setUpdateDailyProvisionToZero(false);
                    itemrequest.setRoundbalance(false);
                    ItemRequest itemrqmov=itemrequest;
                    if(itemrequest.getCode().compareTo(itemtran.getCode())!=0){
                        // si ya esta entre los rubros asociados se salta
                        if(this.exitsitemRequest(itemtran,pAssociatedItems)){
                            continue;
                        }else{
                            itemrqmov =itemrequest.cloneMe();
                            itemrqmov.setCode(itemtran.getCode());
                            if(itemtran.getAccountstatus()==null){
                                itemrqmov.setAccountstatus(this.transactionData.getAccount(this.financialRequest.getCompany(), itemrequest.getAccount()).getCestatuscuenta());
                            }
                        }
                    }
                    Item item=new Item(this.financialRequest,itemrqmov,toItemDefinition(itemtran),itemtran,group);
                    logInfo(financialRequest,itemrqmov,group);
                    // Here completion runs after the item is built, unlike in addItemTpl.
                    FinancialHelper.getInstance().completeItemRequest(itemrqmov, itemtran);
                    items.add(item);
                    itemsgroup.put(group, item);
                }
            }
        }
    }  

    
    private Titemdefinition toItemDefinition(TItem itemtran){
          TitemdefinitionKey titemkey=new TitemdefinitionKey(itemtran.getSubsystem(),itemtran.getCtransaction(),itemtran.getVersion(),itemtran.getCode());
          return new Titemdefinition(titemkey,itemtran.getCategory(),itemtran.getBalancegroup(),this.financialRequest.getCompany(),itemtran.getDebitcredit(),"1");
    }
    
    /**
     * Agrega los items complementarios del template, marcandolos como complemento con su rubro padre
     * @param itemstransaction
     * @param pTitemsdefinition
     * @param pItemsrequest
     * @param code
     * @throws Exception
     */
    private void addchildItemTpl(List<TItem> itemstransaction, List<TItem> pTitemsdefinition,List<ItemRequest> pItemsrequest,int code)
            throws Exception {
        for (TItem itemtransaction : itemstransaction) {
            List<TItem> complementaryitems=this.financialHelper.getItemdefinitionByTemplate(financialRequest,itemtransaction.getCode(),templateitems,false);
            for (TItem complemtaryitem : complementaryitems) {
                if (this.exitsitemRequest(complemtaryitem, pItemsrequest)) {
                    continue;
                }
                if (this.exitsitemTransaction(complemtaryitem, pTitemsdefinition)) {
                    continue;
                }
                // Parent precedence for a complement: an explicit parent item wins over the pair
                // item, and the pair item wins over the code of the template item that pulled it
                // in.
                int codeparent=complemtaryitem.getPairitem()==null?code:complemtaryitem.getPairitem();
                codeparent=complemtaryitem.getParentitem()==null?codeparent:complemtaryitem.getParentitem();
                complemtaryitem.setParentitem(codeparent);
                // pTitemsdefinition is the list the caller walks by index up to its current size,
                // so complements added here are visited and expanded in turn.
                complemtaryitem.setIscomplement(true);
                pTitemsdefinition.add(complemtaryitem);
            }
        }
    } 
    
    
    /**
     * Evalua si el item se encuentra en la transaccion por Template
     * @param pTitemdefinition
     * @param pTitemsdefinition
     * @return
     * @throws Exception
     */
    private boolean exitsitemTransaction(TItem pTitemdefinition,List<TItem> pTitemsdefinition) throws Exception {
        boolean exists=false;
        if(this.financialRequest.isAccountingvoucher()){
            return exists;
        }
        for(TItem item:pTitemsdefinition){
            if(pTitemdefinition.getCode().compareTo(item.getCode())==0){
                return true;
            }
        }
        return exists;
    }


    /**
     * Indica si el item esta en el request del usuario
     * @param pTitemdefinition
     * @param itemsrequest
     * @return flag de existencia
     * @throws Exception
     */
    private boolean exitsitemRequest(TItem pTitemdefinition,List<ItemRequest> itemsrequest) throws Exception {
        boolean exists=false;
        if(this.financialRequest.isAccountingvoucher()){
            return exists;
        }
        for(ItemRequest item:itemsrequest){
            if(pTitemdefinition.getCode().compareTo(item.getCode())==0){
                return true;
            }
        }
        return exists;
    }

    // Indica si el siguiente rubro del request no coincide con el siguiente del template
    private boolean checkkeepSequence(boolean iskeepsequence,int index,int internalindex,List<ItemRequest> itemsrequest,List<TItem> litems) {
        boolean checkindex = (internalindex + 1 < litems.size()) && (index + 1 < itemsrequest.size());
     // The flag sticks once true. It turns true when there is no next pair to compare, or when the
     // next request code differs from the next template code. Example: request codes [10,20] and
     // template codes [10,20]. At internalindex 0 it compares 20 with 20, stays false, and the
     // index advances to 1. At internalindex 1 there is no next template item, so it becomes true
     // and the index stays at 1.
     return iskeepsequence ? iskeepsequence : (checkindex? (itemsrequest.get(index+1).getCode().compareTo(litems.get(internalindex + 1).getCode()) != 0 ): true) ;
    }
    
    private void executeitemcommandsTpl() throws Exception {
         // The MultiValueMap values cover every group's items together, in the map's iteration
         // order, not necessarily the order they were added.
         Collection itemscl = itemsgroup.values();
         Iterator itc = itemscl.iterator();
         while (itc.hasNext()) {
               Item item = (Item) itc.next();
               // Reemplaza los datos de la cuenta en los comodines
               Wildcard.getInstance().complete(item.getMovement());

         }
    }
    
    private void registerItemsTpl() throws Exception
    {
        Collection itemscl = itemsgroup.values();
        Iterator itc = itemscl.iterator();
        while (itc.hasNext()) {
            Item item = (Item) itc.next();
            //movimientos que tengan cero
            if (item.getMovement().getValormonedaoficial().compareTo(Constant.BD_ZERO)==0){
               /*RECHAZO EXONERACION DE IMPUESTOS DE INTERES POR PARAMETROS DE PRODUCTOS*/
                if(!reverse && !item.getItemrequest().isRoundbalance() && !isTransactionProvision() && itf){
                    continue;
                }
           }
           completeCoupleAccountingcodeTpl(item);
           item.calculateOfficialValue();
           registerItem(item);
           manageItemProvision(item);
           manageItemMultileCashierTpl(item.getItemrequest(),item);
        }

    }  
    
    
    private void manageItemMultileCashierTpl(ItemRequest tplitem,Item item) throws Exception {
        // The template path uses the request's own affect type and copies it onto the item before
        // updating the cashier. It does this only for multi-teller request items.
        if (tplitem.isMultiteller() && tplitem.getTypeaffectcashier()!=null &&(tplitem.getTypeaffectcashier().compareTo("C")==0 || tplitem.getTypeaffectcashier().compareTo("E")==0)){
            item.setAffectcashier(tplitem.getTypeaffectcashier());
            updateTmultiplCashier(item);
        }  
    }
    
    
    /**
     * Completa el codigo contable en los items que tengan el parametro "completarrubrocontable" y si es
     * un rubro local que almacena correctamente el codigo contable de la una de las contrapartidas
     * @param pItem
     * @throws Exception
     */
    private void completeCoupleAccountingcodeTpl(Item pItem) throws Exception {
        // Template items without a pair item keep no couple accounting code.
        if(!this.financialRequest.isCompletecoupleaccountingcode() || pItem.getTItem().getPairitem()==null){
            return;
        }
 
        if(pItem.getMovement().getTcategorydetail().getCtiposaldocategoria().compareTo("ACC")!=0){
           return;
        }
 
        for (Item item : this.items) {
            // When several items match, the last one wins.
            if(item.getTItem().getCode().compareTo(pItem.getTItem().getPairitem())==0){
               pItem.getMovement().setCoupleaccountingcode(item.getMovement().getCodigocontable());
            }
        }


     }
    
    private ItemRequest compareItemsCode(List<Item> items,Integer coderq)
    {
        ItemRequest itrq=null;
        for(Item item:items)
        {
            if(item.getCode().compareTo(coderq)==0)
            {
                itrq=item.getItemrequest();
                break;
            }
        }
        return itrq;
    }
    
    
    private ItemRequest obtainItemParentOrPair(List<Item> items,TItem itemtran,int index,List<ItemRequest>  itemsrequest) throws Exception
    {
        ItemRequest itrq=null;
        // The request item at the current index is used only when its code is exactly this
        // template item's code.
        if(index < itemsrequest.size()) {  
            itrq = itemsrequest.get(index);
            if(itrq.getCode().compareTo(itemtran.getCode())!=0){
               itrq=null;
            }
        }
        // The parent item takes precedence over the pair item. Both are looked up among the items
        // already added to the same group.
        if(itrq==null && items != null && itemtran.getParentitem() != null) {
            itrq=compareItemsCode(items, itemtran.getParentitem());
        }else if(itrq==null && items != null && itemtran.getPairitem() != null) {
            itrq=compareItemsCode(items, itemtran.getPairitem()  );   
        }
        else if(itrq==null)
        {
            if(index < itemsrequest.size()) {  
                itrq = itemsrequest.get(index);
            } else {
                // When the request is exhausted, the first item already in the group supplies the
                // data. This needs the group to hold at least one item at that point.
                itrq = items.get(0).getItemrequest();
            }
        }  
        
      // A clone is returned, so the template helpers below can change it without touching the
      // request item or an item already built.
      return itrq.cloneMe();      
    }
    
    
    private ItemRequest obtainItemRq(boolean isComplement,int index,List<Item>  items,TItem itemtran,List<ItemRequest>  itemsrequest) throws Exception {
        return obtainItemParentOrPair(items, itemtran, index, itemsrequest);         
    }
    
    private List<Item> obtainItemsGroup(int group)
    {
        return (List<Item>)itemsgroup.get(group);
    }
    
    private int obtainIndex(boolean iskeepsequence,int index)
    {
        // While the request still follows the template order, each template item consumes the next
        // request item. Once the order breaks, the index stays where it is, and later template
        // items reuse that request item or their parent or pair.
        return iskeepsequence?index:index+1;  
    }
  
    
    private void logInfo(FinancialRequest frq,ItemRequest itrq,int group)
    {
       log.info("Item agregado al grupo :"+ group + " rubro:"+itrq.getCode()+" csubsistema: "+frq.getSubsystem()+ " ctransacion: "+frq.getTransaction()+" cta: "+itrq.getAccount()+" val: "+itrq.getAmount()+" debitocredito: "+itrq.getDebitcredit()+" cateogria: "+itrq.getCategory());  
    }
}
