/*
 * Holds the item definitions of one subsystem, transaction and version and finds definitions in
 * them by category, account status, balance group, item number or debit/credit pairing. The list
 * is loaded once in the constructor from FinancialHelper and only read afterwards. Because the
 * class is a HashMap, the object can also carry keyed values for callers. Each single lookup walks
 * the list in stored order and returns the first match, so order decides between duplicates. On no
 * match it throws a TorravioException whose subsystem, transaction and version come from the first
 * definition. The provision methods instead collect every matching definition.
 */
package com.torravio.fin.helper;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.exception.TorravioException;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Transaction extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
	private List<Titemdefinition> titemsdefinition;
	
	public Transaction(String pSubsystem,String pTransaction,String pVersion) throws Exception {
		
		// Every lookup below reads this list and none of them changes it.
		this.titemsdefinition = FinancialHelper.getInstance().getItemsDefinition(pSubsystem, pTransaction, pVersion);
	}

	public List<Titemdefinition> getTitemsdefinition() throws Exception {
		return titemsdefinition;
	}
	
	public Titemdefinition getTitemdefinition(String pCategory,String pBalancegroup,String pStatus) throws Exception {
		
		for (Titemdefinition obj : titemsdefinition){
			// Definitions with a null account status are skipped before the status compare, so
			// they never match here; category, status and balance group must all be equal.
			if (obj.getCategoria().compareTo(pCategory) == 0 )
				if (obj.getCestatuscuenta() != null)
					if (obj.getCestatuscuenta().compareTo(pStatus) == 0)
						if (obj.getCgrupobalance().compareTo(pBalancegroup) == 0)
							return obj;	
		}
		throw new TorravioException("FIN032","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CATEGORIA {3} GBAL{4} STATUS {5}",new Object[]{this.titemsdefinition.get(0).getPk().getCsubsistema(),this.titemsdefinition.get(0).getPk().getCtransaccion(),this.titemsdefinition.get(0).getPk().getVersiontransaccion(),pCategory,pBalancegroup,pStatus});
	}
	
	/**
	 * Finds the debit side of a pair. Example: item 3 in balancegroupDebit paired with item 5 in
	 * balancegroupCredit is returned; item 5 paired back to 3 is not, since the pair must have the
	 * higher number, so a pair is found only from its lower item.
	 */
	public Titemdefinition getTitemdefinitionBalanceGroups(String balancegroupDebit,String balancegroupCredit) throws Exception {
		
		for (Titemdefinition obj : titemsdefinition){
			Integer item = obj.getPk().getRubro();
			if (obj.getCgrupobalance().compareTo(balancegroupDebit) == 0 ) {
				// If the paired item is not defined, this lookup throws FIN032 and ends the whole
				// search, even when a later definition would qualify.
				Titemdefinition titemdefinition = this.getTitemdefinition(obj.getRubro_par());
				if (titemdefinition.getCgrupobalance().compareTo(balancegroupCredit) == 0)
					if (obj.getRubro_par().intValue() > item.intValue())
						return obj;
			}
		}
		throw new TorravioException("FIN032","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CGRUPOBALANCE {3} CGRUPOBALANCE{4}",new Object[]{this.titemsdefinition.get(0).getPk().getCsubsistema(),this.titemsdefinition.get(0).getPk().getCtransaccion(),this.titemsdefinition.get(0).getPk().getVersiontransaccion(),balancegroupDebit,balancegroupCredit});
	}
	
	public Titemdefinition getTitemdefinitionPasiveInterest(String pCategory,String pBalancegroup,String pStatus,String pasiveInterest) throws Exception {
		
		for (Titemdefinition obj : titemsdefinition){
			if (obj.getCategoria().compareTo(pCategory) == 0 )
				if (obj.getCestatuscuenta() != null)
					if (obj.getCestatuscuenta().compareTo(pStatus) == 0)
						if (obj.getCgrupobalance().compareTo(pBalancegroup) == 0) {
							// A match that already has the pasiveInterest category is the answer;
							// otherwise its paired item is fetched and returned only if its
							// category is pasiveInterest, else the scan goes on.
							Titemdefinition itemInterest = obj.getCategoria().compareTo(pasiveInterest) == 0 ? obj : this.getTitemdefinition(obj.getRubro_par());
							if (itemInterest.getCategoria().compareTo(pasiveInterest) == 0)
								return itemInterest;	
						}
		}
		throw new TorravioException("FIN032","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CATEGORIA {3} GBAL{4} STATUS {5}",new Object[]{this.titemsdefinition.get(0).getPk().getCsubsistema(),this.titemsdefinition.get(0).getPk().getCtransaccion(),this.titemsdefinition.get(0).getPk().getVersiontransaccion(),pCategory,pBalancegroup,pStatus});
	}
	
	public Titemdefinition getTitemdefinition(Integer pItem) throws Exception {
		
		for (Titemdefinition obj : titemsdefinition){
			// Matches on the item number in the key, comparing Integer values.
			if (obj.getPk().getRubro().compareTo(pItem) == 0 )
					return obj;
		}
		throw new TorravioException("FIN032","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} RUBRO {3}",new Object[]{this.titemsdefinition.get(0).getPk().getCsubsistema(),this.titemsdefinition.get(0).getPk().getCtransaccion(),this.titemsdefinition.get(0).getPk().getVersiontransaccion(),pItem});
	}
	
	public Titemdefinition getTitemdefinitionwithoutstatus(String pCategory,String pBalancegroup) throws Exception {
		
		// Status is ignored, so definitions with a null status are candidates here; the error
		// fills the status slot with "%".
		for (Titemdefinition obj : titemsdefinition){
			if (obj.getCategoria().compareTo(pCategory) == 0 )
				if (obj.getCgrupobalance().compareTo(pBalancegroup) == 0)
					return obj;
		}
		throw new TorravioException("FIN032","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CATEGORIA {3} GBAL{4} STATUS {5}",new Object[]{this.titemsdefinition.get(0).getPk().getCsubsistema(),this.titemsdefinition.get(0).getPk().getCtransaccion(),this.titemsdefinition.get(0).getPk().getVersiontransaccion(),pCategory,pBalancegroup,"%"});
	
		
	}
	
	/**
	 * Obtiene la definicion del item a partir de la categoria del mismo y su estado.
	 * @param pCategory
	 * @param pStatus
	 * @return
	 * @throws Exception
	 */
	public Titemdefinition getTitemdefinition(String pCategory,String pStatus) throws Exception {
		
		for (Titemdefinition obj : titemsdefinition){
			// Same status rule as the three-argument lookup but without the balance group, and it
			// fails with FIN003 instead of FIN032.
			if (obj.getCategoria().compareTo(pCategory) == 0 )
				if (obj.getCestatuscuenta() != null)
					if (obj.getCestatuscuenta().compareTo(pStatus) == 0)
						return obj;	
		}
		throw new TorravioException("FIN003","RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CATEGORIA {3} STATUS {4}",new Object[]{this.titemsdefinition.get(0).getPk().getCsubsistema(),this.titemsdefinition.get(0).getPk().getCtransaccion(),this.titemsdefinition.get(0).getPk().getVersiontransaccion(),pCategory,pStatus});
	}
	
	public List<ProvisionItem> getProvisionItemsdefinition(String pStatus) throws Exception {
		List<ProvisionItem> lProvisionItems = new ArrayList<ProvisionItem>();
		
		for (Titemdefinition obj : titemsdefinition) {
			// Keeps definitions whose status equals pStatus and whose calculainterescomision flag
			// is "1"; each becomes a ProvisionItem carrying the item number and the definition.
			if (this.isEqual(obj.getCestatuscuenta(), pStatus))
				if (obj.getCalculainterescomision() != null && obj.getCalculainterescomision().compareTo("1" ) == 0 ) {
					ProvisionItem provisionItem = new ProvisionItem();
					provisionItem.setItem(obj.getPk().getRubro());
					provisionItem.setTitemdefinition(obj);
					lProvisionItems.add(provisionItem);
				}
		}

		// An empty result is raised as FIN024, so a caller that gets a list always has at least
		// one item.
		if (lProvisionItems.isEmpty())
			throw new TorravioException("FIN024",
					"RUBROS A PROVISIONAR NO DEFINIDOS PARA LA TRANSACCION: SUBSISTEMA {0} TRANSACCION {1} VERSION {2} STATUS {3}  ",
					new Object[] {this.titemsdefinition.get(0).getPk().getCsubsistema(),
							this.titemsdefinition.get(0).getPk().getCtransaccion(),
							this.titemsdefinition.get(0).getPk().getVersiontransaccion(), pStatus});

		return lProvisionItems;
	}

	public List<ProvisionItem> getProvisionItemsdefinition(String pStatus,String pBalanceGroup) throws Exception {
		List<ProvisionItem> lProvisionItems = new ArrayList<ProvisionItem>();
		
		for (Titemdefinition obj : titemsdefinition) {
			// Selects with the same status and flag rules as the one-argument overload.
			if (this.isEqual(obj.getCestatuscuenta(), pStatus))
				if (obj.getCalculainterescomision() != null && obj.getCalculainterescomision().compareTo("1" ) == 0 ) {
					ProvisionItem provisionItem = new ProvisionItem();
					provisionItem.setItem(obj.getPk().getRubro());
					provisionItem.setTitemdefinition(obj);
					lProvisionItems.add(provisionItem);
				}
		}

		if (lProvisionItems.isEmpty())
			throw new TorravioException("FIN024",
					"RUBROS A PROVISIONAR NO DEFINIDOS PARA LA TRANSACCION: SUBSISTEMA {0} TRANSACCION {1} VERSION {2} STATUS {3}  ",
					new Object[] {this.titemsdefinition.get(0).getPk().getCsubsistema(),
							this.titemsdefinition.get(0).getPk().getCtransaccion(),
							this.titemsdefinition.get(0).getPk().getVersiontransaccion(), pStatus});

		return lProvisionItems;
	}
	
	private boolean isEqual(String pValue1,String pValue2) throws Exception {
		
		// A null on the definition side counts as no match; only the first argument is checked for
		// null.
		if (pValue1 == null)
			return false;
		
		if (pValue1.compareTo(pValue2) != 0)
			return false;
		else
			return true;
	}
}
