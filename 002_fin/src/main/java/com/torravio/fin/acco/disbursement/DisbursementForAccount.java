/*
 * Splits an amount owed to an account over the account's disbursement rows, records each row that
 * gets a positive share, and posts the resulting movements. process looks up rows for each
 * category and balance group key, or for all of the account's rows when no key matches. processBy
 * then sizes the rows with fillAmount and records them. When any row is paid by CRE or NOS, it
 * passes capital and interest totals to a term class loaded by name and posts the CRE rows, then
 * the NOS rows, as separate financial transactions. executeDisbursement turns the rows of one form
 * into currency exchange requests. The instance keeps the account, rows, decimals and totals
 * between calls.
 */
package com.torravio.fin.acco.disbursement;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.ExchangeRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.exchange.ExchangeFinancialRequest;
import com.torravio.fin.helper.CallClassTerm;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DisbursementForAccount {

	/**
	 * Rows being worked on; each lookup in process, validateProcessByAmount, completeInformation
	 * and getAmountDecrease replaces the list, and every later step reads it.
	 */
	private List<Taccountfordisbursement> lTaccountfordisbursement;

	/**
	 * Decimal places of the account currency, set in processBy and completeInformation before
	 * fillAmount rounds with them.
	 */
	private Integer decimal;

	private Taccount taccount;
	
	/**
	 * capital and interes collect the amounts of CRE and NOS rows in the PLAEFE and IDEPP
	 * categories; nothing resets them, so repeated processBy calls on one instance add up.
	 */
	private BigDecimal capital=Constant.BD_ZERO;
	
	private BigDecimal interes=Constant.BD_ZERO;
	
	/**
	 * Set true once any CRE or NOS row is seen and never set back, so later processBy calls on the
	 * same instance always run the credit steps.
	 */
	private Boolean isCredit=false;
	
	/**
	 * Public result of verifyisFinishCash: true when the last PLAEFE row examined is paid by EFE
	 * or CHE.
	 */
	public Boolean isFinishCash=false;
	
	private static final String PLAEFE="PLAEFE";
	
	/**
	 * Set by verifyCreditAccount; when true, tax is not taken off the amount in process or
	 * validateProcessByAmount.
	 */
	private Boolean creditAccount=false;
	
	/**
	 * Each key of mCategoryAmount has the form category^balancegroup, and both tokens must be
	 * present or nextElement throws. When validate equals Constant.BD_ONE_INTEGER, tax comes off
	 * only the IDEPP entry and only when the rows are not a credit account: with tax 12, IDEPP^G
	 * at 100 is processed as 88 while PLAEFE^G at 500 stays 500. If no key finds rows, the whole
	 * pAmount is processed against all of the account's rows instead.
	 */
	public void process(FinancialRequest pFinancialRequest, Taccount pTaccount, Map<String,BigDecimal> mCategoryAmount,Integer pSubaccount,BigDecimal pAmount,String pEvent,BigDecimal tax, Integer validate) throws Exception {
		
		taccount=pTaccount;
		DisbursementHelper dh= new DisbursementHelper();
		Set<String> key=mCategoryAmount.keySet();
		Iterator<String> itrkey=key.iterator();
		
		boolean processByAmount=true;
		
		while(itrkey.hasNext()){
			String mapkey=itrkey.next();
			StringTokenizer st = new StringTokenizer(mapkey, "^"); 
			String category=(String)st.nextElement();
			String balancegroup=(String)st.nextElement();
			
			lTaccountfordisbursement = dh.getForDisburmentAccountByCategory(
					taccount.getPk().getCpersona_compania(), taccount
							.getPk().getCcuenta(), category, balancegroup);
			
			// Recomputed for each key's rows before the tax choice below; only the field it sets
			// is used, not its return value.
			this.verifyCreditAccount();
			
			if(lTaccountfordisbursement!=null && !lTaccountfordisbursement.isEmpty()){
				BigDecimal amount = mCategoryAmount.get(mapkey);
				
				if(validate.compareTo(Constant.BD_ONE_INTEGER) == 0 && "IDEPP".equals(category) && !this.creditAccount) 
					this.processBy(pFinancialRequest, pTaccount, pSubaccount, amount.subtract(tax));
				else
					this.processBy(pFinancialRequest, pTaccount, pSubaccount, amount);
				// One key with rows is enough to skip the whole-amount fallback, even if other
				// keys found none.
				processByAmount=false;
			}
			
			
		}
		validateProcessByAmount(processByAmount, dh, validate, pFinancialRequest, pTaccount, pSubaccount, pAmount, tax);
	}

	/**
	 * Runs only when no key in process found rows. It loads every disbursement row of the account
	 * and processes pAmount, minus tax when validate equals Constant.BD_ONE_INTEGER and
	 * creditAccount is false. creditAccount is not recomputed for these rows, so it still holds
	 * the value from the last key checked in process, or false when the map was empty.
	 */
	private void validateProcessByAmount(Boolean processByAmount,DisbursementHelper dh,
			Integer validate, FinancialRequest pFinancialRequest,
			Taccount pTaccount, Integer pSubaccount, BigDecimal pAmount,
			BigDecimal tax) throws Exception {
		if(processByAmount)
		{
			lTaccountfordisbursement = dh
			.getForDisburmentAccount(taccount.getPk()
					.getCpersona_compania(), taccount.getPk().getCcuenta());
			
			if(validate.compareTo(Constant.BD_ONE_INTEGER) == 0 && !this.creditAccount)
				this.processBy(pFinancialRequest, pTaccount, pSubaccount, pAmount.subtract(tax));
			else
				this.processBy(pFinancialRequest, pTaccount, pSubaccount, pAmount);
		}	
	}
	
	/**
	 * A row counts as credit when its form is CRE, or when its form is NOS and its category is
	 * PLAEFE. With no break, only the last row decides: rows CRE then EFE leave false, EFE then
	 * CRE leave true. An empty list leaves the field unchanged.
	 */
	private boolean verifyCreditAccount(){
		
		for(Taccountfordisbursement tafordisbursement: this.lTaccountfordisbursement){
			if(tafordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name())!=0
					&& (tafordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name())!=0
					|| tafordisbursement.getCategoria().compareTo(PLAEFE)!=0)){
				this.creditAccount=false;
				continue;
			}
			this.creditAccount=true;
		}
		return this.creditAccount;
	}
	
	/**
	 * Works on the account and rows left by an earlier call, such as getAmountDecrease loading the
	 * renewal rows, so one of those calls must come first.
	 */
	public void processDecrease(FinancialRequest pFinancialRequest,Integer pSubaccount,BigDecimal pAmount,String pEvent) throws Exception {
		this.processBy(pFinancialRequest, taccount, pSubaccount,pAmount);
	}
	
	/**
	 * Sizes and records the given rows as processBy does, but stops there: no totals are gathered
	 * and nothing is posted.
	 */
	public void completeInformation(FinancialRequest pFinancialRequest,
			Integer pSubaccount, BigDecimal pAmount, Taccount pTaccount,
			List<Taccountfordisbursement> lTaccountfordisbursement)
			throws Exception {		
		taccount = pTaccount;
		this.lTaccountfordisbursement=lTaccountfordisbursement;		
		Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(pTaccount.getCmoneda());
		decimal = tcurrencyid.getNumerodecimales();
		this.fillAmount(lTaccountfordisbursement,pAmount);
		this.fillTaccountdisbursement(lTaccountfordisbursement,pFinancialRequest.getMessageId(),pSubaccount);		
	}
	
	/**
	 * Only rows whose form equals pType are sent on, as exchange requests, through processByType.
	 */
	public void executeDisbursement(FinancialRequest pFinancialRequest, List<Taccountfordisbursement> pl_Taccountfordisbursement, String pEvent, Integer pSubaccount,String pType) 
			throws Exception {							
		this.processByType(pFinancialRequest, pl_Taccountfordisbursement, pEvent, pType);
	}
	

	/**
	 * Order matters: decimal must be set before fillAmount rounds, and amounts must be filled
	 * before fillTaccountdisbursement, which skips rows whose amount is null or not positive. Rows
	 * of forms other than CRE and NOS are recorded but take no part in the totals or postings
	 * below.
	 */
	private void processBy(FinancialRequest pFinancialRequest,
			Taccount pTaccount, Integer pSubaccount, BigDecimal pAmount) throws Exception{
			Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(pTaccount.getCmoneda());
			decimal = tcurrencyid.getNumerodecimales();
			this.fillAmount(lTaccountfordisbursement,pAmount);
			this.fillTaccountdisbursement(lTaccountfordisbursement,pFinancialRequest.getMessageId(),pSubaccount);
			for(Taccountfordisbursement taccountfordisbursement:lTaccountfordisbursement){
				if(taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name())!=0){
					if(taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name())!=0)
						continue;
				}
				this.isCredit=true;
				if(taccountfordisbursement.getCategoria().equals("PLAEFE"))
					capital=capital.add(taccountfordisbursement.getMonto());
				if(taccountfordisbursement.getCategoria().equals("IDEPP"))
					interes=interes.add(taccountfordisbursement.getMonto());
				
			}
			// The result is kept only in the public isFinishCash field.
			verifyisFinishCash();
			if(isCredit){
				// The class is loaded by name at run time and must implement CallClassTerm; it
				// receives the running capital and interest totals of the instance, not just this
				// call's share.
				CallClassTerm changeCategoryPayment= (CallClassTerm)Class.forName("com.torravio.term.maintenance.ChangeCategoryPayment").newInstance();
				changeCategoryPayment.process(pTaccount.getPk().getCcuenta(), pFinancialRequest.getCompany(), pFinancialRequest, capital, interes);
				// Credits are posted before nostro credits. Each step clears the request's items
				// and rewrites its subsystem, transaction and version, so on return the request
				// carries the PAYMENT_CREDIT_NOSTRO codes.
				this.processCredits(pFinancialRequest, lTaccountfordisbursement);
				this.processNostroCredits(pFinancialRequest, lTaccountfordisbursement);
			}
	}
	
	/**
	 * Only PLAEFE rows change the flag: EFE or CHE sets it true and any other form sets it false.
	 * With no break, the last PLAEFE row decides, and with no PLAEFE rows the earlier value stays.
	 */
	private boolean verifyisFinishCash() throws Exception {
		
		for(Taccountfordisbursement taccountfordisbursement:this.lTaccountfordisbursement){
				if(taccountfordisbursement.getCategoria().equals(DisbursementForAccount.PLAEFE))
				{
					if(taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.EFE.name())!=0){
						if(taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CHE.name())!=0){
							this.isFinishCash=false;
							continue;
						}
					}
				this.isFinishCash=true;   //No hacer un break para que pueda hacer para todas las formas de desembolso						
				}			
		}
		return isFinishCash;
	}

	/**
	 * Posts every CRE row in one transaction built from the PAYMENT_CREDIT event of the account's
	 * subsystem and company, two items per row through addItemRequest. Nothing is posted when no
	 * row is CRE. Batch requests also pass the shared transaction and balance data to the
	 * FinancialTransaction constructor, and no other call is made on the new object.
	 */
	private void processCredits(FinancialRequest pFinancialRequest, List<Taccountfordisbursement> pl_Taccountfordisbursement) throws Exception {
			pFinancialRequest.cleanItems();
			Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), "PAYMENT_CREDIT", taccount.getPk().getCpersona_compania());
			pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
			pFinancialRequest.setTransaction(event.getCtransaccion());
			pFinancialRequest.setVersion(event.getVersiontransaccion());
			Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
			Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
			for(Taccountfordisbursement taccountfordisbursement:pl_Taccountfordisbursement){
				if(taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.CRE.name())==0){
					this.addItemRequest(pFinancialRequest,taccountfordisbursement,titemdefinition);
				}
			}
			if(!pFinancialRequest.getItems().isEmpty()){
				if(pFinancialRequest.isBatch())
					new FinancialTransaction(pFinancialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
				else
					new FinancialTransaction(pFinancialRequest);
			}
	}
	
	/**
	 * Same steps as processCredits, for NOS rows and the PAYMENT_CREDIT_NOSTRO event.
	 */
	private void processNostroCredits(FinancialRequest pFinancialRequest, List<Taccountfordisbursement> pl_Taccountfordisbursement) throws Exception {
		
		pFinancialRequest.cleanItems();
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), "PAYMENT_CREDIT_NOSTRO", taccount.getPk().getCpersona_compania());
		pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
		pFinancialRequest.setTransaction(event.getCtransaccion());
		pFinancialRequest.setVersion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
		Titemdefinition titemdefinition = transaction.getTitemdefinition(event.getRubro());
		
		for(Taccountfordisbursement taccountfordisbursement:pl_Taccountfordisbursement){
			if(taccountfordisbursement.getCformadesembolso().compareTo(DisbursementTypes.NOS.name())==0){
				this.addItemRequest(pFinancialRequest,taccountfordisbursement,titemdefinition);
			}
		}
		
		if(!pFinancialRequest.getItems().isEmpty())
		{
			if(pFinancialRequest.isBatch())
				new FinancialTransaction(pFinancialRequest,TransactionHelper.getTransactionData(),TransactionBalance.getBalanceData());
			else
				new FinancialTransaction(pFinancialRequest);
		}
		
	}

	/**
	 * The request's items are cleared first in every case; the exchange batch is processed only
	 * when at least one row's form equals pType.
	 */
	private void processByType(FinancialRequest pFinancialRequest,
				List<Taccountfordisbursement> pl_Taccountfordisbursement, String pEvent, String pType) throws Exception {
				
		pFinancialRequest.cleanItems();
		ExchangeFinancialRequest exchange = new ExchangeFinancialRequest();
		for(Taccountfordisbursement taccountfordisbursement:pl_Taccountfordisbursement){
			if(taccountfordisbursement.getCformadesembolso().compareTo(pType)==0){						
					this.addExchangeRequest(exchange,taccountfordisbursement,pEvent,pFinancialRequest);				
			}
		}
		
		if(!exchange.getlExchangerequest().isEmpty())
		{
			exchange.process(pFinancialRequest);
		}
	}
	
	/**
	 * Adds two items with the row's amount and currency: one on the source account under the
	 * definition's item code, and its counterpart under the paired code on the row's credit
	 * account in the row's company.
	 */
	private void addItemRequest(FinancialRequest pFinancialRequest, Taccountfordisbursement pTaccountfordisbursement,Titemdefinition pTitemdefinition) throws Exception {
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
		itemdeb.setRepeating(true);
		pFinancialRequest.addItem(itemdeb);
		
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), pTaccountfordisbursement.getPk().getCpersona_compania(), pTaccountfordisbursement.getCcuenta_credito(), Constant.BD_SUBACCOUNT, pTaccountfordisbursement.getMonto(), pTaccountfordisbursement.getCmoneda());
		itemcre.setRepeating(true);
		pFinancialRequest.addItem(itemcre);
	}
	
	/**
	 * Converts from the row's currency into the credit account's currency when that account is
	 * found, otherwise into the source account's currency. The destination branch and office come
	 * from the credit account, or from the request's origin when there is none. sameclient is true
	 * only when both accounts belong to the same client.
	 */
	private void addExchangeRequest(ExchangeFinancialRequest pExchangeFinancial, Taccountfordisbursement pTaccountfordisbursement,String pEvent,FinancialRequest pFinancialRequest) throws Exception  {
		String currency = taccount.getCmoneda();
		Integer company = taccount.getPk().getCpersona_compania();
		Taccount tcreditaccount = null;
		// A null or empty credit account skips the lookup and leaves tcreditaccount null.
		if (pTaccountfordisbursement.getCcuenta_credito() != null && pTaccountfordisbursement.getCcuenta_credito().compareTo("") != 0) {
			
			tcreditaccount = TransactionHelper.getTransactionData().getAccount(pTaccountfordisbursement.getPk().getCpersona_compania(),pTaccountfordisbursement.getCcuenta_credito());
		}
		Integer branch=pFinancialRequest.getOriginBranch();
		Integer office=pFinancialRequest.getOriginOffice();
		boolean sameclient=false;
		if (tcreditaccount != null){
			currency = tcreditaccount.getCmoneda();
			branch = tcreditaccount.getCsucursal();
			office=tcreditaccount.getCoficina();
			if(taccount.getCpersona_cliente().compareTo(tcreditaccount.getCpersona_cliente())==0)
				sameclient=true;
		}
		ExchangeRequest exchange = pExchangeFinancial.addExchangeRequest(pTaccountfordisbursement.getCmoneda(), pTaccountfordisbursement.getMonto(), currency, null, company, "O", "D", taccount.getCsucursal(),taccount.getCoficina(), branch, office, sameclient);
		exchange.setDestinyaccount(pTaccountfordisbursement.getCcuenta_credito());
		exchange.setAccountcompany(pTaccountfordisbursement.getPk().getCpersona_compania());
		exchange.setAccountantcode(pTaccountfordisbursement.getCodigocontable());
		exchange.setEvent(pEvent);
		exchange.setSubsystemevent(taccount.getCsubsistema());
	}

	private void fillTaccountdisbursement(List<Taccountfordisbursement> pl_Taccountfordisbursement,String pMessagenumber,Integer pSubaccount) throws Exception {
		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {			
			// Rows whose amount fillAmount set to zero, once the balance ran out, get no
			// disbursement record.
			if (taccountfordisbursement.getMonto() == null || taccountfordisbursement.getMonto().compareTo(Constant.BD_ZERO) <= 0)
				continue;		
				this.createTaccountdisbursement(taccountfordisbursement,pMessagenumber,pSubaccount);
		}		
	}

	/**
	 * Uses the transaction's accounting date, falling back to the date kept for the account's
	 * company when the transaction has none.
	 */
	private void createTaccountdisbursement(Taccountfordisbursement pTaccountfordisbursement,String pMessagenumber,Integer pSubaccount)throws Exception {
		Date fAccount = TransactionHelper.getTransactionData().getAccountingdate();
		if (fAccount == null){
			Taccountingdatebranch taccountingdatebranch = SqlHelper.getInstance().getAccountingdate(taccount.getPk().getCpersona_compania(), 0);
			fAccount = taccountingdatebranch.getFcontable();
		}
		DisbursementAccount disbursementAccount = new DisbursementAccount();
		disbursementAccount.createTaccountdisbursement(taccount,
			pTaccountfordisbursement,fAccount,pMessagenumber,pSubaccount);
	}

	/**
	 * Amount zero or less leaves the rows as they are. Percent rows get pAmount times percent over
	 * 100, rounded half-up to the currency decimals; rows with neither percent nor amount take
	 * all of pAmount. The remaining balance is then used up in list order, for example 1000 over
	 * rows of 60% and 50% gives 600 and then 400, not 500. Rows after the balance reaches zero are
	 * set to zero.
	 */
	private void fillAmount(List<Taccountfordisbursement> pl_Taccountfordisbursement, BigDecimal pAmount) throws Exception {		
		if (pAmount.compareTo(Constant.BD_ZERO) <= 0)
			return;
		BigDecimal balance = pAmount;
		for (Taccountfordisbursement taccountfordisbursement : pl_Taccountfordisbursement) {
			// Each row is evicted from the session before its amount is overwritten, so the
			// session stops tracking the amounts written below.
			Helper.getSession().evict(taccountfordisbursement);
			if (taccountfordisbursement.getPorcentaje() != null && taccountfordisbursement.getPorcentaje().compareTo(Constant.BD_ZERO) > 0) {
				BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
				// The decimal field must already hold the currency decimals.
				value = value.divide(Constant.BD_ONE_HUNDRED, this.decimal.intValue(), BigDecimal.ROUND_HALF_UP);
				taccountfordisbursement.setMonto(value);
			}
			// A row with a fixed amount keeps it and is only capped by the balance: 1000 over a
			// fixed 300 row and then an empty row gives 300 and then 700.
			if (taccountfordisbursement.getPorcentaje() == null && taccountfordisbursement.getMonto() == null)
				taccountfordisbursement.setMonto(pAmount);
			if (balance.compareTo(Constant.BD_ZERO) > 0) {
				balance = this.changeAmount(balance, taccountfordisbursement);
			}else
				taccountfordisbursement.setMonto(Constant.BD_ZERO);
		}
	}

	/**
	 * Caps the row at the remaining balance and returns what is left. With balance 400, a row of
	 * 500 becomes 400 and zero is returned; a row of 150 is kept and 250 is returned.
	 */
	private BigDecimal changeAmount(BigDecimal pBalance,
			Taccountfordisbursement pTaccountfordisbursement) throws Exception {
		BigDecimal balance=pBalance;
		if (pTaccountfordisbursement.getMonto().compareTo(balance) >= 0) {
			pTaccountfordisbursement.setMonto(balance);
			balance = Constant.BD_ZERO;
		}else
			balance = balance.subtract(pTaccountfordisbursement.getMonto());
		return balance;
	}

	
	/**
	 * Loads the account's renewal rows into the instance and returns the sum of their amounts; the
	 * account and rows stay set for a following processDecrease.
	 */
	public BigDecimal getAmountDecrease(Taccount pTaccount) throws Exception {
		taccount=pTaccount;
		BigDecimal amount = Constant.BD_ZERO;
		DisbursementHelper dh= new DisbursementHelper();
		lTaccountfordisbursement = dh.getForDisburmentAccountRenewal(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
		for(Taccountfordisbursement obj:lTaccountfordisbursement)
			amount = amount.add(obj.getMonto());
		return amount;
	}
}
