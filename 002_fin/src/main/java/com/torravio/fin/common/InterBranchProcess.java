/*
 * Generates offsetting inter-branch entries for a financial request's grouped items, then builds
 * per-office running totals by balance group. The constructor points the shared request at the
 * transaction named by the betweenbranch setting. process then runs three stages in a fixed order.
 * First, each item group is aligned to its first item's branch, and its between-branch movements
 * are netted per branch pair into the resumeBranch field. Next, each of those summaries is posted
 * as one item through the reused request. Last, every item held by TransactionHelper adds its
 * official-currency value into a map kept on the request detail under ACCOUNTINGVALIDATORBRANCH.
 */
package com.torravio.fin.common;

import com.torravio.balance.Movement;
import com.torravio.common.RequestData;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.BranchAmong;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.ResumeBranchAmong;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.fin.Tbalancegroupid;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterBranchProcess {

	private static final Logger log = LoggerFactory.getLogger(InterBranchProcess.class);

    /**
     * The same request carries every summary posting; processDebitCredit clears its items before
     * each one, so postings run one after another and never share items.
     */
    private FinancialRequest frq;

    /**
     * Maps a group number to its list of Item; the constructor replaces this initial empty map
     * with its argument.
     */
    private MultiMap itemsgroup = MultiValueMap.decorate(new HashMap<>());

    /**
     * Summaries keyed "branch-office-counterbranch-counteroffice". registerBranch fills them
     * across all groups and processResumeBranch reads them once. Entries with the same key from
     * different groups net together.
     */
    Map<String, ResumeBranchAmong> resumeBranch = new HashMap<>();
    /**
     * Compared against Movement.getDebitocredito, and passed as the side flag to
     * resumeDebitCredit.
     */
    private final static String DEBIT = "D";
    private final static String CREDIT = "C";

    public InterBranchProcess(FinancialRequest frq, MultiMap itemsgroup) {
        this.frq = frq;
        // The setting is split on "-" into subsystem, transaction and version, in that order.
        // Fewer than three tokens makes nextElement throw NoSuchElementException; tokens past the
        // third are ignored.
        String code = FinancialParameters.getConfig().getString("betweenbranch");
        StringTokenizer st = new StringTokenizer(code,"-");
        frq.setSubsystem((String)st.nextElement());
        frq.setTransaction((String)st.nextElement());
        frq.setVersion((String)st.nextElement());
        this.itemsgroup = itemsgroup;
    }

    public void process()  throws Exception{
    	// Order matters: the resume stage only sees what the group stage put into resumeBranch, so
    	// swapping the first two calls would post nothing.
    	processByGroupItems();
    	processResumeBranch(resumeBranch);
        processAddBranch();
    }

    private void processByGroupItems() throws Exception {
        Set<Integer> setkeys = this.itemsgroup.keySet();
        for(Integer key:setkeys){
            List<Item> litems = obtainItemsGroup(key);
            completeInterBranch(litems);
        }
    }
    /**
     * The cast assumes the collection stored for the group is a List of Item; a group with no
     * entry gives null.
     */
    private List<Item> obtainItemsGroup(Integer group){
        return (List<Item>)this.itemsgroup.get(group);
    }

    /**
     * Decides whether to re-point the group at its first item. Origin branch, office and area come
     * from the first item's movement account. The scan stops with no change as soon as any item,
     * the first included, has an account key equal to the first item's movement key. Example:
     * first item movement key "A" and account key "B", then a second item with account key "A",
     * leaves the group untouched. If no item has account key "A", every item is rewritten. An
     * empty list leaves the flag true, but processInterBranch then has nothing to do.
     */
    private void completeInterBranch(List<Item> items) throws Exception {
        boolean firts = true;
        boolean changeinterbranch = true;
        Integer csucursalorigen = 0;
        Integer coficinaorigen = 0;
        String careaorigen = "";
        String firstBranchMovement = "";
        String firstBranchAccount = "";

        for(Item item:items) {
            if (firts) {
                firstBranchMovement = item.getBrncoffcarea();
                firstBranchAccount = item.getAccountbrncoffcarea();
                csucursalorigen = item.getMovement().getCsucursal_cuenta();
                coficinaorigen = item.getMovement().getCoficina_cuenta();
                careaorigen = item.getMovement().getCarea();
            }
            if (firstBranchMovement.compareTo(item.getAccountbrncoffcarea()) == 0) {
                changeinterbranch = false;
                break;
            }
            // The flag is cleared only after the comparison, so the first item is also tested
            // against its own movement key.
            firts = false;
        }
        processInterBranch(items,csucursalorigen,coficinaorigen,careaorigen,changeinterbranch,firstBranchAccount);
    }

    /**
     * Applies the re-pointing when required, then collects the between-branch movements into a
     * per-call map, which registerBranch folds into resumeBranch. Each group therefore nets its
     * pairs on its own before the summaries merge.
     */
    private void processInterBranch(List<Item> items,Integer csucursalorigen,Integer coficinaorigen,
    		String careaorigen,boolean changeinterbranch,String firstBranchAccount) throws Exception {
        Map<String, BranchAmong> mDebitsCredit = new HashMap<>();
        for(Item item:items) {
            if (changeinterbranch){
            	// Every item, the first included, gets the first item's account key and origin, so
            	// all movements of the group share one origin.
            	item.setBrncoffcarea(firstBranchAccount);
            	item.getMovement().setCoficina_origen(coficinaorigen);
            	item.getMovement().setCsucursal_origen(csucursalorigen);
            	item.getMovement().setCarea_origen(careaorigen);
            }
            // Movements whose balance group names a contrary group are left out of the netting.
            if (item.isBetweenbranch() && item.getMovement().getTbalancegroupid().getCgrupobalance_contrario() == null) {
            	updateBranch(item.getMovement(), mDebitsCredit, item.getMovement().getDebitocredito());
            }
        }
        registerBranch(mDebitsCredit);
    }
    
    /**
     * Runs after the postings. It walks the items held by TransactionHelper, not the grouped
     * items, and adds each movement into the map stored on the request detail.
     */
    private void processAddBranch() throws Exception{
    	List<Item> items = TransactionHelper.getTransactionData().getItems();
    	Map<String, Map<String, BigDecimal>> mGroupsBranch = getGroupsBranch();
    	
    	for (Item item : items) {
    		Movement movement = item.getMovement();
    		updateAccountingBranch(movement, mGroupsBranch);
		}
    	
    }
    /**
     * Choosing the key: groups numbered 5 or below use the balance group's suma alone. Higher
     * groups use their own code, or, when no contrary group is set, its first character followed
     * by suma. Example: group "7" with no contrary group gives "7" + suma, while group "3" gives
     * suma. The group code must parse as an integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    private void updateAccountingBranch(Movement pMovement, Map<String, Map<String, BigDecimal>> mGroupsBranch) throws Exception {
    
    	BigDecimal balanceBranch = BigDecimal.ZERO;
    	String equation_member;
    	String officeBranch = "";
    	Tbalancegroupid tbalancegroup = pMovement.getTbalancegroupid();
        if (Integer.valueOf(pMovement.getCgrupobalance()) <= 5) {
        	
        	equation_member = tbalancegroup.getSuma();
        } else {
        	equation_member = pMovement.getCgrupobalance();
            if (tbalancegroup.getCgrupobalance_contrario() == null) {
            	
            	equation_member = equation_member.substring(0, 1) + tbalancegroup.getSuma();
            }
        }
        officeBranch =  FinancialHelper.getInstance().obtainstrInterBranch(pMovement);
        
        // Within the chosen key, balances are kept per office string from obtainstrInterBranch; a
        // missing key or office starts from zero.
        Map<String,BigDecimal> groupBranch = mGroupsBranch.get(equation_member);
        
        if (groupBranch == null){
        	
        	groupBranch = new HashMap<String,BigDecimal>();
        }else{
        	
        	balanceBranch = groupBranch.get(officeBranch);
        	
        	balanceBranch = balanceBranch == null? BigDecimal.ZERO : balanceBranch;
        	
        }
        
        // isAdd decides the sign. Example: an existing 50 with a movement of 20 becomes 70 if it
        // adds, or 30 if it does not.
        if(pMovement.isAdd()){
        	balanceBranch = balanceBranch.add(pMovement.getValormonedaoficial());
        }else{
        	balanceBranch = balanceBranch.subtract(pMovement.getValormonedaoficial());
        }
    	
    	groupBranch.put(officeBranch, balanceBranch);
    	
    	// Needed for a newly created inner map; for an existing one it stores the same object
    	// again.
    	mGroupsBranch.put(equation_member, groupBranch);
    	
	}

	/**
	 * The map lives on the request detail field ACCOUNTINGVALIDATORBRANCH, which
	 * findFieldByNameCreate creates when absent, so totals carry over between calls that share
	 * that detail.
	 */
	private Map<String, Map<String, BigDecimal>> getGroupsBranch() throws Exception{
    	
    	Map<String, Map<String, BigDecimal>> mGroupsBranch = null;
    	
    	Field control = RequestData.getDetail().findFieldByNameCreate("ACCOUNTINGVALIDATORBRANCH");
    	
    	try {
    		// The generic cast is unchecked, so only a value that is not a Map at all raises
    		// ClassCastException. That case is logged at debug level and handled like an empty
    		// field, so the stored value is replaced with a new map.
    		mGroupsBranch = (Map<String, Map<String, BigDecimal>>) control.getValue();
		} catch (ClassCastException e) {
			
			log.debug(e.getMessage());
		}
		
		if (mGroupsBranch == null){
			
			mGroupsBranch = new HashMap<String, Map<String,BigDecimal>>();
			control.setValue(mGroupsBranch);
		}
    	
    	return mGroupsBranch;
    }

    /**
     * Reverse movements are skipped. A credit movement is debited on its origin and credited on
     * its account; a debit movement the other way round. Pairs that pass isprocessInterBranch
     * build up under "debitbranch-debitoffice-creditbranch-creditoffice", with credit values added
     * and debit values subtracted. Example: a credit of 100 with origin 1/2 and account 3/4 gives
     * key "1-2-3-4" and amount +100.
     */
    private void updateBranch(Movement pMovement,Map<String, BranchAmong> mDebitscredits,
            String debitcredit) throws Exception{
        String debitbranch = null;
        String debitoffice = null;
        String creditbranch = null;
        String creditoffice = null;
        String debitarea = null;
        String creditarea = null;

        if (pMovement.isReverse()) {
        	return;
        }

        if (pMovement.getDebitocredito().compareTo(CREDIT)==0) {
            debitbranch = pMovement.getCsucursal_origen().toString();
            debitoffice = pMovement.getCoficina_origen().toString();
            debitarea = pMovement.getCarea_origen();
            creditbranch = pMovement.getCsucursal_cuenta().toString();
            creditoffice = pMovement.getCoficina_cuenta().toString();
            creditarea = pMovement.getCarea();
        } else {
            debitbranch = pMovement.getCsucursal_cuenta().toString();
            debitoffice = pMovement.getCoficina_cuenta().toString();
            debitarea = pMovement.getCarea();
            creditbranch = pMovement.getCsucursal_origen().toString();
            creditoffice = pMovement.getCoficina_origen().toString();
            creditarea = pMovement.getCarea_origen();
        }
        boolean isprocess = isprocessInterBranch(debitbranch,creditbranch,debitoffice,creditoffice,debitarea,creditarea);
        if (isprocess) {
            String branch = debitbranch + "-" + debitoffice + "-" + creditbranch
                    + "-" + creditoffice;
            BranchAmong branchamong = mDebitscredits.get(branch);
            if (branchamong == null) {
                branchamong = new BranchAmong();
                // Branch and office are stored opposite to their sides in the key, while the areas
                // keep their sides. The key holds no area, so pairs that differ only in area share
                // the entry created first.
                branchamong.setDebitbranch(Integer.valueOf(creditbranch));
                branchamong.setDebitoffice(Integer.valueOf(creditoffice));
                branchamong.setDebitarea(debitarea);
                branchamong.setCreditbranch(Integer.valueOf(debitbranch));
                branchamong.setCreditoffice(Integer.valueOf(debitoffice));
                branchamong.setCreditarea(creditarea);
                branchamong.setAmount(BigDecimal.ZERO);
                branchamong.setCurrency(pMovement.getCmoneda_oficial());
            }
            if (debitcredit.compareTo(CREDIT)==0) {
                branchamong.setAmount(branchamong.getAmount().add(pMovement.getValormonedaoficial()));
            } else {
                branchamong.setAmount(branchamong.getAmount().subtract(pMovement.getValormonedaoficial()));
            }
            mDebitscredits.put(branch,branchamong);
        }
    }    
    /**
     * A pair counts as inter-branch when branch or office differ; when FinancialHelper's
     * inter-area check is on, a differing area also counts. Values are compared as strings, so "1"
     * and "01" differ.
     */
    private boolean isprocessInterBranch(String debitbranch,String creditbranch,String debitoffice,String creditoffice,String debitarea,String creditarea)
    {
    	boolean isprocess = false;
    	boolean isinterarea = FinancialHelper.getInstance().ischeckInterArea();
    	if (isinterarea) {
    		isprocess = ((debitbranch.compareTo(creditbranch) != 0) || (debitoffice.compareTo(creditoffice) != 0)|| (debitarea.compareTo(creditarea) != 0));
    	} else {
    	    isprocess = ((debitbranch.compareTo(creditbranch) != 0) || (debitoffice.compareTo(creditoffice) != 0));	
    	}
    	return isprocess;
    }
    /**
     * Each netted pair is stored twice in resumeBranch, once as a debit-side and once as a
     * credit-side summary. Setting the locals to null only drops local references.
     */
    private void registerBranch(Map<String, BranchAmong> mBranch) throws Exception {
    	Set<String> keys = mBranch.keySet();
    	for (String key : keys) {
    		BranchAmong ba = mBranch.get(key);
            // A negative net is multiplied by Constant.BD_ONE_NEGATIVE; a zero or positive net
            // passes unchanged to both resumeDebitCredit calls.
            ba.setAmount(ba.getAmount().compareTo(BigDecimal.ZERO) < 0 ? ba.getAmount().multiply(Constant.BD_ONE_NEGATIVE) : ba.getAmount());
            resumeDebitCredit(ba, DEBIT,resumeBranch);
            resumeDebitCredit(ba, CREDIT,resumeBranch);
            ba = null;
    	}
        mBranch = null;
    }

    /**
     * Posts one financial transaction per summary, passing the summary key as the account code.
     * The map is not emptied; nulling the parameter only drops the local reference.
     */
    private void processResumeBranch(Map<String, ResumeBranchAmong> mBranch) throws Exception {
        Set<String> keys = mBranch.keySet();
        for(String key : keys) {
            ResumeBranchAmong ba = mBranch.get(key);
            processDebitCredit(frq,ba,key);
            ba = null;
        }
        mBranch = null;
    }

    /**
     * The sign picks the item's rubro: a negative summary posts rubro 1, a zero or positive one
     * rubro 2. Example: -100 gives rubro 1, +100 gives rubro 2. A negative amount is then
     * multiplied by Constant.BD_ONE_NEGATIVE before the item is built.
     */
    private void processDebitCredit(FinancialRequest pFreq, ResumeBranchAmong pBranchAmong, String account) throws Exception{

        // Limpiar items del FinancialRequest
        pFreq.cleanItems();
        Integer rubro = pBranchAmong.getAmount().compareTo(BigDecimal.ZERO) < 0 ? 1 : 2;
        pBranchAmong.setAmount(pBranchAmong.getAmount().compareTo(BigDecimal.ZERO) < 0 ? pBranchAmong.getAmount().multiply(Constant.BD_ONE_NEGATIVE) : pBranchAmong.getAmount());
        // Called with the summary key as account code plus the summary's currency, branch and
        // office, before the item that names that account is built.
        TransactionHelper.getTransactionData().getAutomaticAccount(pFreq.getCompany(),
                account,pBranchAmong.getCurrency(),pBranchAmong.getAccountbranch(),pBranchAmong.getAccountoffice(),true);        		
        
        ItemRequest item = new ItemRequest(rubro,pFreq.getCompany(),account,Constant.BD_SUBACCOUNT,pBranchAmong.getAmount(),pBranchAmong.getCurrency());
        pFreq.addItem(item);
        pFreq.setTemplate(false);
        // Every summary posting reuses the current general sequence of the transaction movement.
        pFreq.setSequencemovement(TransactionHelper.getTransactionMovement().getGeneralsequence());
        // The new FinancialTransaction is not kept; the request reaches it only through its
        // constructor.
        new FinancialTransaction(pFreq);
    }

    /**
     * Builds one side of a netted pair. The debit side is keyed debit pair then credit pair, takes
     * the debit branch, office and area as its account and the credit ones as counterpart, and
     * subtracts the amount. The credit side uses the reversed key and adds. Example: debit 3/4,
     * credit 1/2, amount 100 gives "3-4-1-2" at -100 and "1-2-3-4" at +100. Later pairs with the
     * same keys net into these entries.
     */
    private void resumeDebitCredit(BranchAmong pBranchAmong,String debitCredit, Map<String, ResumeBranchAmong> resumeBranch) {
        String debitaccount = ""+pBranchAmong.getDebitbranch()+"-"+pBranchAmong.getDebitoffice()+"-"+
                pBranchAmong.getCreditbranch()+"-"+pBranchAmong.getCreditoffice();
        String creditaccount = ""+pBranchAmong.getCreditbranch()+"-"+pBranchAmong.getCreditoffice()+"-"+
                pBranchAmong.getDebitbranch()+"-"+pBranchAmong.getDebitoffice();
        String account = "";
        Integer office = 0;
        Integer branch = 0;
        String area = "";
        Integer accountoffice = 0;
        Integer accountbranch = 0;
        String accountarea = "";

        if (debitCredit.compareTo(DEBIT)==0) {
            account = debitaccount;
            accountoffice = pBranchAmong.getDebitoffice();
            accountbranch = pBranchAmong.getDebitbranch();
            accountarea = pBranchAmong.getDebitarea();
            office = pBranchAmong.getCreditoffice();
            branch = pBranchAmong.getCreditbranch();
            area = pBranchAmong.getCreditarea();
        } else {
            account = creditaccount;
            accountoffice = pBranchAmong.getCreditoffice();
            accountbranch = pBranchAmong.getCreditbranch();
            accountarea = pBranchAmong.getCreditarea();
            office = pBranchAmong.getDebitoffice();
            branch = pBranchAmong.getDebitbranch();
            area = pBranchAmong.getDebitarea();
        }
        ResumeBranchAmong bamong = resumeBranch.get(account );
        if (bamong == null) {
            bamong = new ResumeBranchAmong();
            bamong.setAmount(BigDecimal.ZERO);
            bamong.setAccountoffice(accountoffice);
            bamong.setAccountbranch(accountbranch);
            bamong.setAccountarea(accountarea);
            bamong.setOffice(office);
            bamong.setBranch(branch);
            bamong.setArea(area);
            bamong.setCurrency(pBranchAmong.getCurrency());
        }
        BigDecimal base = bamong.getAmount();
        base = (debitCredit.compareTo(DEBIT)==0) ? base.subtract(pBranchAmong.getAmount()) : base.add(pBranchAmong.getAmount());
        bamong.setAmount(base);
        resumeBranch.put(account,bamong);
    }
}
