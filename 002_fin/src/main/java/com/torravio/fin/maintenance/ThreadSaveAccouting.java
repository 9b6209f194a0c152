/*
 * Nets a batch of accounting movements per account and saves one summary movement for each account
 * whose result is nonzero. The work runs on a separate thread with its own database session. run
 * opens a session and transaction, then calls process. process loads the XML template for the
 * transaction, indexes its items by a composite key and nets only the movements that match an item
 * with code 1. Three maps with the same keys carry the totals into resumeNetting and saveMovement,
 * and an exception escaping process rolls the whole batch back.
 */
package com.torravio.fin.maintenance;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.XMLParser;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.TDetail;
import com.torravio.dto.management.TItem;
import com.torravio.fin.helper.AccountingValidator;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.gene.Txmltemplateformat;
import com.torravio.hb.persistence.gene.TxmltemplateformatKey;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Clob;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadSaveAccouting extends Thread {

	/**
	 * Input movements, netted in list order; a later movement with the same netting key replaces
	 * an earlier one as the source the summary row copies.
	 */
	ArrayList<Movement> lmovements= new ArrayList<Movement>();
	
	
	/**
	 * Supplies the language and company for the template lookup, and the values read by address in
	 * verifyReferenceAmount; it must be non-null when run starts, because process dereferences it.
	 */
	private Detail detail=null;
	private String subsystem="";
	private String transaction="";
	private String versiontransaction="";
	
	/**
	 * Stays null when no stored template matches; process then does nothing and run commits an
	 * empty transaction.
	 */
	private TDetail template=null;
	
	
	/**
	 * Template items keyed by code^category^debit-credit^balance group; items sharing all four
	 * parts collapse into one entry, and only the presence of a key is checked.
	 */
	private Map<String,TItem> keyTemplateItem=new HashMap<String,TItem>();
	
	Map<String, Movement> multimap= new HashMap<String, Movement>();
	
	public ThreadSaveAccouting(){
		
	}
	
	/**
	 * Only assigns the arguments; the list is kept by reference.
	 */
	public ThreadSaveAccouting(Detail detail,ArrayList<Movement> lmovements,String subsystem,String transaction,String versiontransaction){
		try {
		       this.lmovements=lmovements;
		       this.subsystem=subsystem;
		       this.transaction=transaction;
		       this.versiontransaction=versiontransaction;
		       this.detail=detail;
		} catch (Exception e) {
		    e.printStackTrace();
		    TorravioLogger.getLogger().debug(e);
		}
		
	}
	
	  /**
	   * Looks up the template row at the default expiry timestamp and parses its full XML text;
	   * returns null when no row exists.
	   */
	  private TDetail obtainTemplete(String subsystem,String transaction,String versiontransaction,String language,Integer company) throws Exception{
	        TDetail template=null;
	        TxmltemplateformatKey ttxmlkey= new TxmltemplateformatKey(language, company, transaction, subsystem,
	                versiontransaction, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        Txmltemplateformat ttemplatexml=(Txmltemplateformat)Helper.getBean(Txmltemplateformat.class, ttxmlkey);
	        if(ttemplatexml!=null){
	        	Clob clob=ttemplatexml.getFuentexml();
	        	 Integer tamano=(int)clob.length();
	            // Clob positions start at 1, so getSubString(1, length) returns the whole text.
	            String strtemplate=clob.getSubString(1, tamano);
	            template = new TDetail(new XMLParser(strtemplate));
	        }
	        
	        return template;
	    }
	  
	private void addKeyTemplateItems(){
		for(TItem item:template.getTItems()){
			
			// Must keep the same four parts in the same order as referenceKey in
			// cloneTemplateMovement, or no movement will match.
			String key=String.valueOf(item.getCode()).concat("^").concat(item.getCategory()).concat("^").concat(item.getDebitcredit()).concat("^").concat(item.getBalancegroup());
			keyTemplateItem.put(key, item);
		}
	}
	  
	  /**
	   * Builds signed sums per netting key in account, official and movement currency, with debits
	   * subtracted and credits added; for example, a credit of 100 and a debit of 30 on one
	   * account give +70, which is later saved as a credit of 70.
	   */
	  private void cloneTemplateMovement() throws Exception{
		  
		  //inicializo el mapa de las cuentas................................................................................
		   Map<String, BigDecimal> mapNettingAccountMovement=new HashMap<String,BigDecimal>();
		   Map<String, BigDecimal> mapNettingOfficialMovement=new HashMap<String,BigDecimal>();
		   Map<String, BigDecimal> mapNettingMovementValue=new HashMap<String,BigDecimal>();
		   Map<String, Movement> multimap=new HashMap<String,Movement>();
		  
		  // Fixed template item code, so only template items with code 1 select movements for
		  // netting.
		  String group="1";
		  
		  
		   for(Movement m:lmovements){
		  	   // Netting key joins balance group, category and account with "^", so each
		  	   // account of each group and category has its own bucket.
		  	   String code=m.getCgrupobalance().concat("^").concat(m.getCategoria()).concat("^").concat(m.getCcuenta());
		  	   String referenceKey=group.concat("^").concat(m.getCategoria()).concat("^").concat(m.getDebitocredito()).concat("^").concat(m.getCgrupobalance());
		  	   // A movement whose category, debit/credit flag and balance group match no template
		  	   // item is skipped and adds nothing to any total.
		  	   if(keyTemplateItem.containsKey(referenceKey)) {
				        BigDecimal value=mapNettingAccountMovement.get(code);
				        BigDecimal officialValue=mapNettingOfficialMovement.get(code);
				        BigDecimal movementvalue=mapNettingMovementValue.get(code);
				        
				        value=(value==null)? BigDecimal.ZERO:value;
				        movementvalue=(movementvalue==null)? BigDecimal.ZERO:movementvalue;
				        officialValue=(officialValue==null)? BigDecimal.ZERO:officialValue;
				        // Only exactly "D" counts as a debit; any other flag is added as a credit.
				        if(m.getDebitocredito().compareTo("D")==0 ){
				        	value=value.subtract(m.getValormonedacuenta());
				        	officialValue=officialValue.subtract(m.getValormonedaoficial());
				        	movementvalue=movementvalue.subtract(m.getValormonedamovimiento());
				        }else{
				        	value=value.add(m.getValormonedacuenta());
				        	officialValue=officialValue.add(m.getValormonedaoficial());
				        	movementvalue=movementvalue.add(m.getValormonedamovimiento());
				        }
				        mapNettingAccountMovement.remove(code);
				        mapNettingOfficialMovement.remove(code);
				        mapNettingMovementValue.remove(code);
				        
				        mapNettingAccountMovement.put(code, value);
				        mapNettingOfficialMovement.put(code, officialValue);
				        mapNettingMovementValue.put(code,movementvalue);
				        // Keeps the last matching movement per key as the source of the summary
				        // row's other attributes.
				        multimap.put(code,m);
			   }
		   }
		  
		 
		   resumeNetting(mapNettingAccountMovement,mapNettingOfficialMovement,mapNettingMovementValue,multimap);	  
	  }
	  
	  /**
	   * A key is dropped when its official-currency total is zero, even if its account-currency
	   * total is not.
	   */
	  private void resumeNetting(Map<String,BigDecimal> mapNettingAccountMovement,  Map<String, BigDecimal> mapNettingOfficialMovement,Map<String,BigDecimal>mapNettingMovementValue,Map<String, Movement> multimap) throws Exception{
		  
		   int sequence=0; 
		   List<Tmovement> resumeMovements=new ArrayList<Tmovement>();
			  for(String netting:mapNettingAccountMovement.keySet()){
					     BigDecimal value=mapNettingAccountMovement.get(netting);
					     BigDecimal officialValue=mapNettingOfficialMovement.get(netting);
					     BigDecimal movementValue=mapNettingMovementValue.get(netting);
					     if(officialValue.compareTo(BigDecimal.ZERO)!=0 ){
							     Movement element=multimap.get(netting);
							     // Sequences start at 1 and count only saved rows, but they follow
							     // HashMap iteration order, so the input order does not decide
							     // which account gets which number.
							     sequence++;
							   saveMovement(element,sequence,value,officialValue,movementValue,resumeMovements);
							
						  }
			  }
			  
			  
			  new AccountingValidator();
	  }
	  
	  /**
	   * The new row takes the source's message number and partition, copies the source's
	   * attributes, then replaces the amounts, side and transaction sequence; it is saved and
	   * flushed at once.
	   */
	  private void saveMovement(Movement originMovement,int sequence,BigDecimal amount,BigDecimal officialamount,BigDecimal movementValue,List<Tmovement> lresumeMovements) throws Exception{
		 
		  TmovementKey tmkey= new TmovementKey();
		  Tmovement tmovementclone = new Tmovement();
		  tmkey.setNumeromensaje(originMovement.getPk().getNumeromensaje());
		  tmkey.setParticion(originMovement.getPk().getParticion());
		  tmovementclone.setPk(tmkey);
		  Object value;
		  // Copies each public field of Tmovement except TABLE_NAME through BeanManager under its
		  // lowercased name; a failure on one field is logged or printed and the copy goes on.
		  for (Field field : Tmovement.class.getFields()){
              if (field.getName().compareTo("TABLE_NAME") == 0) {
                  continue;
              }
              try {
                  value = BeanManager.getBeanAttributeValue(originMovement, field.getName().toLowerCase());
                  BeanManager.setBeanAttributeValue(tmovementclone, field.getName().toLowerCase(), value);
              } catch (ParseException e) {
                  TorravioLogger.getLogger().debug(e);
              } catch (Exception e) {
                  e.printStackTrace();
              }
		  }
		 
		 // The side comes only from the account-currency total, so -70 gives "D" with an amount of
		 // 70; the official and movement totals are each made positive on their own sign.
		 String debitocredito=(amount.compareTo(BigDecimal.ZERO)<0)? "D":"C";
		 amount=(amount.compareTo(BigDecimal.ZERO)<0)? amount.multiply(Constant.BD_ONE_NEGATIVE):amount;
		 officialamount=(officialamount.compareTo(BigDecimal.ZERO)<0)? officialamount.multiply(Constant.BD_ONE_NEGATIVE):officialamount;
		 movementValue=(movementValue.compareTo(BigDecimal.ZERO)<0)? movementValue.multiply(Constant.BD_ONE_NEGATIVE):movementValue;
		  
		 tmovementclone.setValormonedacuenta(amount);
		 tmovementclone.setValormonedaoficial(officialamount);
		 tmovementclone.setValormonedamovimiento(movementValue);
		 tmovementclone.setDebitocredito(debitocredito);
		 tmovementclone.getPk().setStransaccion(sequence);
		 lresumeMovements.add(tmovementclone);
		 // Because each row is flushed as it is saved, a database error is raised here, and run
		 // then rolls back every row written so far.
		 Helper.saveOrUpdate(tmovementclone);
		 Helper.flushTransaction();
		  
		 
	  }
	  
	
	 
	  /**
	   * A non-empty item amount is used as a literal number, or, if it does not parse, as an
	   * address whose value is read from detail and converted; the clone is then passed to
	   * FinancialHelper.calculateOfficialValue together with the movement.
	   */
	  private void verifyReferenceAmount(Movement movement,Tmovement tmovementclone,TItem item) throws Exception{
		  
		  if(item.getAmount().compareTo("")!=0){
			  BigDecimal value=null;
			  try{			 
				  value=new BigDecimal(item.getAmount());
			  }catch(Exception e){
				  value=(BigDecimal) BeanManager.convertObject(detail.getValueByAddress(item.getAmount()),BigDecimal.class);
				 
			  }
			  tmovementclone.setValormonedacuenta(value);
			  
			  FinancialHelper.getInstance().calculateOfficialValue(movement, tmovementclone);
		  }
	  }
	  
	  /**
	   * Like the three methods below, this overwrites one attribute of the clone with the template
	   * item's value, but only when that value is non-empty.
	   */
	  private void verifyBalanceGroup(Tmovement tmovementclone,TItem item){
		  if(item.getBalancegroup().compareTo("")!=0){
			  tmovementclone.setCgrupobalance(item.getBalancegroup());
		  }
	  }
	  
	  private void verifyDebitCredit(Tmovement tmovementclone,TItem item){
		  if(item.getDebitcredit().compareTo("")!=0){
			  tmovementclone.setDebitocredito(item.getDebitcredit());
		  } 
	  }
	  
	  private void verifyAccountingCode(Tmovement tmovementclone,TItem item){
		  if(item.getAccountingcode().compareTo("")!=0){
			  tmovementclone.setCodigocontable(item.getAccountingcode());
		  }
	  }
	  
	  private void verifyCategory(Tmovement tmovementclone,TItem item){
		  if(item.getCategory().compareTo("")!=0){
			  tmovementclone.setCategoria(item.getCategory());
		  }
	  }
	  
	  private void process() throws Exception {
		    // SETEA EL TEMPLETE DE LA TRANSACCION.
		    template = obtainTemplete(this.subsystem, this.transaction, this.versiontransaction, detail.getLanguage(),detail.getCompany());
		    if (template != null) {
		    	 // The key index must be filled before netting, since cloneTemplateMovement only
		    	 // reads it.
		    	 addKeyTemplateItems();
		    	 cloneTemplateMovement();
		    } 
		    
		}
	  
	  /**
	   * Opens and owns the session, runs process inside one transaction and commits; on an
	   * exception it logs the error, rolls back if the transaction is still active and returns,
	   * and the session is closed in every case.
	   */
	  @Override
	  public void run() {
	        try {
	            Helper.setSession(HbSession.getInstance().openSession());
	            Helper.beginTransaction();
	            process();
	            Helper.commitTransaction();
	        } catch (Exception e) {
	            e.printStackTrace();
	            TorravioLogger.getLogger().debug(e);
	            if (Helper.getSession().getTransaction().isActive()){
	                Helper.rollbackTransaction();
	            }
	            return;
	        } finally {
	            if (Helper.isSessionOpened()) {
	                Helper.closeSession();
	            }
	        }
	   } 

	
	
}
