/*
 * Base for commands that carry out one disbursement method for an account. A subclass sets the
 * account, the disbursement row and the disbursement type, which starts as INI. It then uses the
 * helpers to find the type's transaction event and build a FinancialRequest with that event's
 * subsystem, transaction and version. It picks the item definition for the account's capital
 * category, adds the row's items and posts them. The event lookup throws when no event is defined
 * for the type's event and the account's subsystem.
 */
package com.torravio.fin.acco.disbursement;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.trans.TsubsystemtransactioneventKey;
import com.torravio.processor.AbstractCommand;

public abstract class DisbursementMethodCommand extends AbstractCommand {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The helpers read the account key and the row's fields, so these placeholders must be
	 * replaced with real records through the setters first.
	 */
	private Taccount ta=new Taccount();
	
	private Taccountfordisbursement tafd=new Taccountfordisbursement();
	
	private DisbursementTypes dt=DisbursementTypes.INI;
	
	public Taccount getTaccount() {
		return ta;
	}

	public void setTaccount(Taccount pTa) {
		this.ta = pTa;
	}

	public Taccountfordisbursement getTaccountfordisbursement() {
		return tafd;
	}

	public void setTaccountfordisbursement(Taccountfordisbursement pTafd) {
		this.tafd = pTafd;
	}

	public DisbursementTypes getDisbursementType() {
		return dt;
	}

	public void setDisbursementType(DisbursementTypes pDt) {
		this.dt = pDt;
	}
	
	public abstract Detail executeReverse(Detail pDetail);

	/**
	 * A row with a credit account gives a single item, on that credit account under the
	 * definition's item code. Otherwise the item goes on the command's account, and a second item
	 * under the paired code follows only when the definition has a nonzero paired code.
	 */
	protected void addItemRequest(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition) throws Exception {
		if(this.tafd.getCcuenta_credito()!=null){
			this.addItemRequestForCredit(pFinancialRequest,pTitemdefinition);
			return;
		}
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(), this.ta.getPk().getCpersona_compania(), this.ta.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, this.tafd.getMonto(), this.tafd.getCmoneda());
		itemdeb.setRepeating(true);
		pFinancialRequest.addItem(itemdeb);
		if(pTitemdefinition.getRubro_par()==null || pTitemdefinition.getRubro_par().intValue()==0)
			return;
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(), this.tafd.getPk().getCpersona_compania(), this.tafd.getCcuenta_credito(), Constant.BD_SUBACCOUNT, this.tafd.getMonto(), this.tafd.getCmoneda());
		itemcre.setRepeating(true);
		pFinancialRequest.addItem(itemcre);
	}
	
	protected void addItemRequestForCredit(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition) throws Exception {
		ItemRequest itemcre = new ItemRequest(pTitemdefinition.getPk().getRubro(), this.tafd.getPk().getCpersona_compania(), this.tafd.getCcuenta_credito(), Constant.BD_SUBACCOUNT, this.tafd.getMonto(), this.tafd.getCmoneda());
		itemcre.setRepeating(true);
		pFinancialRequest.addItem(itemcre);
	}
	
	protected Tsubsystemtransactionevent getTsubsystemtransactionevent() {
		// The key joins the type's event with the account's subsystem and company and the default
		// expiry timestamp, so ta and dt must both be set before any helper here runs.
		TsubsystemtransactioneventKey tsteKey = new TsubsystemtransactioneventKey(this.dt.getEvent(), this.ta.getCsubsistema(), this.ta.getPk().getCpersona_compania(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsubsystemtransactionevent tste = (Tsubsystemtransactionevent)Helper.getBean(Tsubsystemtransactionevent.class, tsteKey);
		if(tste==null)
			throw new TorravioException("FIN003","EVENTO {0} NO DEFINIDO PARA EL SUBSISTEMA {1} ",new Object[]{this.dt.getEvent(),this.ta.getCsubsistema()});
		return tste;
	}
	
	/**
	 * Returns the detail's request with its items cleared and its subsystem, transaction and
	 * version replaced by those of the type's event.
	 */
	protected FinancialRequest getFinancialRequest(Detail pDetail) throws Exception {
		FinancialRequest fr = pDetail.toFinancialRequest();
		fr.cleanItems();
		Tsubsystemtransactionevent event = this.getTsubsystemtransactionevent();
		fr.setSubsystem(event.getCsubsistema_transaccion());
		fr.setTransaction(event.getCtransaccion());
		fr.setVersion(event.getVersiontransaccion());
		return fr;
	}
	
	/**
	 * The item definition is chosen by the capital category and capital balance group from the
	 * account's category-rates record, within the event's transaction.
	 */
	protected Titemdefinition getTitemdefinition() throws Exception {
		Tsubsystemtransactionevent event = this.getTsubsystemtransactionevent();
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion());
		Tcategoriesratesaccount tcategoriesrateaccount = FinancialHelper.getInstance().getTcategoriesratesaccount(ta);
		return transaction.getTitemdefinitionwithoutstatus(tcategoriesrateaccount.getPk().getCategoria_capital(), tcategoriesrateaccount.getPk().getCgrupobalance_capital());
	}
	
	/**
	 * No further call is made on the new FinancialTransaction here; it is returned as built from
	 * the request.
	 */
	protected FinancialTransaction shootFinancialTransaction(FinancialRequest fr) throws Exception {
		return new FinancialTransaction(fr);
	}
}
