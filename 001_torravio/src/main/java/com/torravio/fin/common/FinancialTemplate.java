/*
 * Runs one accounting transaction entirely inside the constructor. It first completes the request:
 * origin transaction, terminal, area, inner user code, accounting and value dates, and message id.
 * It then either processes a reversal or runs exchange handling and voucher generation, can
 * compute provisions, and persists the results. Persistence writes movements, balances and related
 * accounting data in a fixed order, clears cached balance maps, deletes expired value-date
 * balances, flags the request detail and flushes the session. The steps share state through
 * inherited fields: request, response, message number, transaction data and balance data. Two more
 * constructors build a request from a template and hand it to the main constructor when it has
 * items.
 */
package com.torravio.fin.common;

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
import com.torravio.common.helper.FormatDates;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.common.provision.GeneralProvision;
import com.torravio.fin.exchange.Exchange;
import com.torravio.fin.helper.AccountingValidator;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.template.TemplateModeTypes;
import com.torravio.fin.template.TemplateUtil;
import com.torravio.fin.template.process.TemplateProcess;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.safe.Tusercompanyid;
import com.torravio.rules.helper.RuleHelper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinancialTemplate extends FinancialTransaction {
	private static final Logger log = LoggerFactory.getLogger(FinancialTemplate.class);

	/**
	 * Field names written into the request detail by detectMovements, so callers of that detail
	 * can read the message id and see that movements were processed.
	 */
	private static final String MESSAGEID_FIELDNAME = "__NUMEROMENSAJE";
	private static final String HASMOVEMENTS_FIELDNAME ="_HAS_MOVEMENTS";


	/**
	 * Uses the transaction data and balance data currently held by TransactionHelper and
	 * TransactionBalance.
	 */
	public FinancialTemplate(FinancialRequest pFinancialRequest) throws Exception {
        this(pFinancialRequest,TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
	}

	public FinancialTemplate(FinancialRequest pFinancialRequest, TransactionData pTransactionData,
							 BalanceData pBalanceData) throws Exception {
		try {
			// This thread name only lasts until the message number is known; the thread is renamed
			// to that number further down.
			pFinancialRequest.setThreadname("HILO-999");
			financialResponse = new FinancialResponse();
			//Administra las istancias
			this.manageTransactionInstances(pFinancialRequest, pTransactionData, pBalanceData);
			this.financialRequest=pFinancialRequest;

			// The origin data is taken as a whole. Only when all three origin fields are null does
			// the request's own subsystem, transaction and version become its origin; if any one
			// is set, the given values are used.
			if ((pFinancialRequest.getOrigintransactionsubsystem() == null)
					&& (pFinancialRequest.getOrigintransactioncode() == null)
					&& (pFinancialRequest.getOrigintransactionversion() == null)) {
				financialRequest.setOrigintransactionsubsystem(financialRequest.getSubsystem());
				financialRequest.setOrigintransactioncode(financialRequest.getTransaction());
				financialRequest.setOrigintransactionversion(financialRequest.getVersion());
			} else {
				financialRequest.setOrigintransactionsubsystem(pFinancialRequest.getOrigintransactionsubsystem());
				financialRequest.setOrigintransactioncode(pFinancialRequest.getOrigintransactioncode());
				financialRequest.setOrigintransactionversion(pFinancialRequest.getOrigintransactionversion());
			}


			completeTerminal(pFinancialRequest);

			super.completeAccountingdate(pFinancialRequest);

			// A missing value date defaults to the process date, after completeAccountingdate has
			// run.
			if (financialRequest.getValuedate() == null) {
				financialRequest.setValuedate(financialRequest.getProcessdate());
			}

			// A message id supplied by the caller is kept. Otherwise one is generated for the
			// channel and written back to the request, so later steps that read the request see
			// the same id.
			if (pFinancialRequest.getMessageId() != null) {
				messagenumber = pFinancialRequest.getMessageId();
			} else {
				messagenumber = MessageIdGenerator.getInstance().generateId(financialRequest.getChannel());
				pFinancialRequest.setMessageId(messagenumber);
			}

			Thread.currentThread().setName(messagenumber);
			
			// Registers this instance so code that reaches it through
			// TransactionHelper.getTransactionData().getFinancialTransaction() works on this
			// transaction.
			transactionData.setFinancialTransaction(this);
			// Only the exact string "1" selects reversal. A null or any other value goes to normal
			// processing.
			if ((pFinancialRequest.getReverse() != null) && (pFinancialRequest.getReverse().compareTo("1") == 0)) {
				Reverse reverse = new Reverse(pFinancialRequest);
				reverse.process();
			} else {
				// Exchange processing runs only for requests that are not templates.
				if (!pFinancialRequest.isTemplate()) {
					Exchange exchange = new Exchange();
					exchange.process(pFinancialRequest);					
				}

				/**
				 * Ejecuta una o varias transacciones por condiciones
				 */
				log.debug("processTransaction   ===================>>>");
				super.setBallotNumber(pFinancialRequest);
				// The main call passes true for role validation and for the principal flag; the
				// public overload passes false for both.
				processTransaction(pFinancialRequest, true, true);
			}
			
			this.setProcessDateAccount();
			log.debug("provision");
			// The template flag is reset before provisioning, so it no longer reflects the value
			// used for voucher processing. In the else branch the request held by the current
			// transaction data is also set to non-template.
			if (financialRequest.isCalculateprovision()) {
				if(config.getBoolean("provision.template.financial",false)){
					financialRequest.setTemplate(true);
					provision();
				} else {
					financialRequest.setTemplate(false);
					if(TransactionHelper.getTransactionData()!=null)
						TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialRequest().setTemplate(false);
					provision();
				}
			}
			log.debug("registerpersistently");
			// Persistence runs before cleanInstances, because cleaning empties the transaction and
			// balance data that persistence reads.
			registerpersistently();
			this.cleanInstances();
		} catch (TorravioException e) {
			throw e;
		} catch (Exception ex) {
			
			throw ex;
		}
	}
	 /**
     * Constructor para llamados Externos
     * @param pDetail
     * @throws Exception
     */
    public FinancialTemplate(Detail pDetail) throws Exception {
    	// Builds the request from the external detail with its items emptied. The movement
    	// sequence continues from the general sequence stored for the detail's message id.
    	FinancialRequest financialTemplate=pDetail.toFinancialTemplate();
    	financialTemplate.cleanItems(); //Solo por si acaso
    	financialTemplate.setSequencemovement(TransactionHelper.getTransactionMovement().getGeneralsequence(pDetail.getMessageId()));
		TDetail tdetail = FinancialHelper.getInstance().obtainTemplete(financialTemplate.getSubsystem(),
				financialTemplate.getTransaction(),
				financialTemplate.getVersion(),
				financialTemplate.getLanguage(),
				financialTemplate.getCompany());
		// Items come from the template-mode class chosen by the detail's mode; the main
		// constructor runs only if that produced at least one item.
		addItemsTemplate(financialTemplate,tdetail);
    	if(!financialTemplate.getItems().isEmpty()){
    		new FinancialTemplate(financialTemplate);
    	}
    }
    
    /**
     * Constructor para llamados Externos
     * @param pInputParameters
     * @param pFinancialTemplate
     * @throws Exception
     */
    public FinancialTemplate(Map<String,Object> pInputParameters,FinancialRequest pFinancialTemplate) throws Exception {
    	pFinancialTemplate.cleanItems(); //Solo por si acaso
    	// Adds a single item at index 0 built from the input parameters; the template is then
    	// loaded for the required-field check.
    	TemplateUtil.getInstance().addItemTemplate(0, pInputParameters, pFinancialTemplate,false);
    	TDetail tdetail = FinancialHelper.getInstance().obtainTemplete(pFinancialTemplate.getSubsystem(),
				pFinancialTemplate.getTransaction(),
				pFinancialTemplate.getVersion(),
				pFinancialTemplate.getLanguage(),
				pFinancialTemplate.getCompany());
    	if(!pFinancialTemplate.getItems().isEmpty()){
    		new FinancialTemplate(pFinancialTemplate);
    	}
    	// This check runs even when there were no items and nothing was processed; its message
    	// appends the input parameters as text.
    	TemplateUtil.getInstance().validateRequiredFinancial(pFinancialTemplate,tdetail, ", PAR\u00c1METROS: ".concat(RuleHelper.getInstance().mapToString(pInputParameters)));
    }
    
   
    private void addItemsTemplate(FinancialRequest pFinancialTemplate,TDetail pTDetail) throws Exception{
			// The template mode selects a class name, which is instantiated by reflection, so it
			// needs a public no-argument constructor and must implement TemplateProcess.
			String className=TemplateModeTypes.getTemplateModeTypes(pTDetail.getMode()).getClassTemplate();
			TemplateProcess templateProcess=(TemplateProcess)Class.forName(className).newInstance();
			templateProcess.obtainItems(pTDetail,pFinancialTemplate,false);
    }

	
	private void cleanInstances()throws Exception {
		// The inherited clean flag decides whether the shared transaction and balance data are
		// cleared at the end of the constructor.
		if(clean){
			transactionData.clean();
			balanceData.clean();
		}
	}
    

	
	private void provision() throws Exception{
        /*Recojo todos los beneficiarios de la transaccion*/
        BalanceList<Tbalance> lbalance = balanceData.getProvisionBalances(SubsystemTypes.VIEW.getCode());
        if(lbalance.size()>0){
            /*Proceso si encuentro cuentas que debo pagar la provision*/
        	new GeneralProvision(lbalance,financialRequest,true);
        }
        
        // ASSETS balances are included only when provision.asset.financial is true; it defaults to
        // false.
        boolean isAssetProvision = config.getBoolean("provision.asset.financial", false);
        
        if ( isAssetProvision ){
            /*Recojo todos los beneficiarios de la transaccion*/
            lbalance = balanceData.getProvisionBalances(SubsystemTypes.ASSETS.getCode());
            if(lbalance.size()>0){
                /*Proceso si encuentro cuentas que debo pagar la provision*/
            	new GeneralProvision(lbalance,financialRequest,true);
            }
        }
	}

	/**
	 * Entry point for follow-on transactions: role validation off and not principal.
	 */
	public void processTransaction(FinancialRequest financialRequest, Object... pParameters)
			throws Exception {
		processTransaction(financialRequest, false, false, pParameters);
	}
	
	protected void processTransaction(FinancialRequest financialRequest,Boolean pValidaterol, Boolean pIsPrincipal,Object... pParameters) throws Exception {
		// Template requests go to VoucherTemplate and all others to Voucher; both write into the
		// shared response.
		if (financialRequest.isTemplate())
			new VoucherTemplate(financialRequest, financialResponse, pValidaterol, pIsPrincipal,pParameters);
		else
			new Voucher(financialRequest, financialResponse, pValidaterol, pIsPrincipal,pParameters);
	}

	protected void registerpersistently() throws Exception {
		log.debug("registerpersistently");
		List<Item> items = TransactionHelper.getTransactionData().getItems();
		// Values are adjusted before anything is saved, so the saved movements carry the adjusted
		// amounts.
		fixValue(items);
		log.debug("SUB==> " + financialRequest.getSubsystem() + " TRAN==> " + financialRequest.getTransaction() + " VER==> " + financialRequest.getVersion());
		
		saveAutomaticaccout();
		saveMovements(items);
		saveBalances();
		saveValueDateBalances();
		saveReceiveAccountant();
		saveAccountData();
		financialResponse.setMessgeid(messagenumber);
		transactionData.saveMultimpleTeller();
		// Items are cleared only after movements and the teller data are saved.
		transactionData.cleanItems();
		refreshValueDateBalance();
		expireBalances();
		detectMovements();
		// Flushes the Hibernate session so every save and delete above reaches the database within
		// the current transaction.
		Helper.getSession().flush();
	}
	
	/**
	 * Crea los Movimientos para las transacciones contables
	 *
	 */
	private void saveMovements(List<Item> pItems) throws Exception {
		// Sequencing continues from the general sequence for this message number. Each saved
		// movement pre-increments it: if it is 3 and two items are saved, they get 4 and 5, and 5
		// is stored back.
		int i=TransactionHelper.getTransactionMovement().getGeneralsequence(messagenumber);
		// The "grabarposteo" setting of the "impresion" config turns on the extra
		// no-printed-transaction record per movement; it defaults to false.
		boolean isPrintedTransaction = PropertiesHandler.getConfig("impresion").getBoolean("grabarposteo", false);
		AccountingValidator accoval = new AccountingValidator();
		Movement movement;

		TmovementKey movementKey;
		accoval.addItemsToMap(pItems);
		
		// The success flag depends only on the list being non-empty, even if every item is later
		// skipped.
		if (!pItems.isEmpty()) {
		    TransactionHelper.getTransactionMovement().setSuccessTemplate(true);
		}

		for (Item item : pItems) {
			// Items whose official-currency and account-currency values are both zero are skipped
			// and consume no sequence number.
			if ((item.getMovement().getValormonedaoficial().compareTo(BigDecimal.ZERO)!=0) 
					|| (item.getMovement().getValormonedacuenta().compareTo(BigDecimal.ZERO)!=0)) {
				// Items without a template item are always saved; a template item with
				// savemovement "0" suppresses saving.
				if (item.getTItem()==null || !"0".equals(item.getTItem().getSavemovement())) {
    				i++;
    
    		
    				movement = item.getMovement();
    				// The key combines the message number, the sequence and a partition value
    				// formatted from the accounting date.
    				movementKey = new TmovementKey(messagenumber, i, FormatDates.formatFPartition(movement
    						.getFcontable()));
    				movement.setPk(movementKey);
    				setDTransaction(movement,item.getTItem());
    				movement.setFreal(ApplicationDates.getDBTimestamp());
    				log.info("sec:" + movement.getPk().getStransaccion() + " cta: " + movement.getCcuenta() + " cod: "
    						+ movement.getCodigocontable() + " sub: " + movement.getCsubsistema_transaccion() + " tran: "
    						+ movement.getCtransaccion() + " rub: " + movement.getRubro() + " valcta: "
    						+ movement.getValormonedacuenta() + " valofi: " + movement.getValormonedaoficial() + " moncta: "
    						+ movement.getCmoneda_cuenta() + " D/C " + movement.getDebitocredito() + " categoria: "
    						+ movement.getCategoria() + " subc: " + movement.getSubcuenta() + " gbal: "
    						+ movement.getCgrupobalance());
    				// Only a template item with savereverse "1" marks the saved movement as a
    				// reversal.
    				if (item.getTItem()!=null && "1".equals(item.getTItem().getSavereverse()))
    					movement.setReverso("1");
    				Helper.save("com.torravio.hb.persistence.fin.Tmovement", movement);
            		TransactionHelper.getTransactionMovement().addItem(item);
    
    				if (isPrintedTransaction) {
                    	saveNoPrintedTransaction(movement);
                    }
				}
			}
		}
		// The last sequence used goes to the response, the request and the general sequence; if
		// nothing was saved, it equals the starting value.
		financialResponse.setSequencemovement(i);
		financialRequest.setSequencemovement(i);
		TransactionHelper.getTransactionMovement().setGeneralsequence(messagenumber,i);
	}
	
	/**
     * Asigna al movimiento el subsistema y la transaccion destino definidos en el item de la plantilla
     * @param movement
     * @param item
     */
	private void setDTransaction(Movement movement, TItem item){
	    // The template item's destination subsystem and destination transaction each override the
	    // movement's value only when they are non-empty.
	    if (item!=null) {
                if (StringUtils.isNotEmpty(item.getDestinationsubsystem()))
                    movement.setCsubsistema_transaccion(item.getDestinationsubsystem());
                if (StringUtils.isNotEmpty(item.getDestinationtransaction()))
                    movement.setCtransaccion(item.getDestinationtransaction());
            }
	}
	private void saveNoPrintedTransaction(Movement pMovement) throws Exception {
        // Loaded by name at runtime and invoked through reflection: executeNormal(Movement).
        Object objNoPrintedTransaction = Class.forName("com.torravio.view.command.item.acco.NoPrintedTransaction").newInstance();
        Method method = objNoPrintedTransaction.getClass().getMethod("executeNormal", Movement.class);
        method.invoke(objNoPrintedTransaction, pMovement);
    }

	protected void expireBalances() throws Exception {
		BalanceListValueDate<Tvaluedatebalance> valuedatebalances = balanceData.getLexpirevaluedatebalances();
		// Value-date balances marked as expired are deleted from the session one by one.
		if (valuedatebalances != null) {
			for (Tvaluedatebalance tvaluedatebalance : valuedatebalances) {
				Helper.getSession().delete(tvaluedatebalance);
			}
		}
	}

	protected void refreshValueDateBalance() throws Exception {
		// Clears the cached transaction, value-date and update maps in the balance data after each
		// persistence.
		balanceData.setMtransactionbalances(null);
		balanceData.setMvdtransactionbalances(null);
		balanceData.setMupdatevaluedatebalances(null);
	}

	private void completeTerminal(FinancialRequest financialRequest)
			throws Exception {
		// If either the terminal or the area is missing, both are replaced with the values of the
		// terminal looked up by IP address.
		if ((financialRequest.getTerminal() == null)
				|| (financialRequest.getArea() == null)) {
			financialRequest.setTerminal(transactionData.getTerminal(
					financialRequest.getIpaddress()).getPk().getCterminal());
			financialRequest.setArea(transactionData.getTerminal(
					financialRequest.getIpaddress()).getCarea());
		}
		// The inner user code is always looked up from the company and user, whether or not the
		// terminal was filled.
		Tusercompanyid tusercompanyid = FinancialHelper.getInstance()
				.getTusercompanyid(financialRequest.getCompany(),
						financialRequest.getUser());
		financialRequest.setInnerusercode(tusercompanyid.getCcodigousuario());
	}

	public void setMessagenumber(String messagenumber) {
		this.messagenumber = messagenumber;
	}

	public String getMessagenumber() {
		return messagenumber;
	}

	public FinancialRequest getFinancialRequest() {
		return financialRequest;
	}

	public FinancialResponse getFinancialResponse() {
		return financialResponse;
	}

	public void setFinancialResponse(FinancialResponse financialResponse) {
		this.financialResponse = financialResponse;
	}
	private void detectMovements() throws Exception {
	    // Runs only when a request detail exists and the message number is not blank. It then sets
	    // the movements flag to "1" whether or not any movement was actually saved.
	    if (RequestData.getDetail()!=null) {
	        if (StringUtils.isNotBlank(messagenumber)) {
	            RequestData.getDetail().findFieldByNameCreate(HASMOVEMENTS_FIELDNAME).setValue("1");
	            RequestData.getDetail().findFieldByNameCreate(MESSAGEID_FIELDNAME).setValue(messagenumber);
	        }
	    }
	}	
}
