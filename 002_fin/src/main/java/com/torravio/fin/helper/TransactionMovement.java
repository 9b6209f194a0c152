package com.torravio.fin.helper;

import com.torravio.fin.common.Item;

import java.util.HashMap;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;

/**
 * Groups items by their group key, several items per key, and tracks the highest stransaccion
 * seen.
 */
public class TransactionMovement {

	private MultiMap itemsgroup =  MultiValueMap.decorate(new HashMap());
	
	private int generalsequence = 0;
	
	public MultiMap getItemsgroup() throws Exception {
		return this.itemsgroup;
	}
		
	public void addItem(Item item) throws Exception {
		
		// Keeps generalsequence at the maximum; e.g. adding sequences 3, 7, 5 leaves 7.
		if (item.getMovement().getPk().getStransaccion().compareTo(this.generalsequence) > 0)
			this.generalsequence = item.getMovement().getPk().getStransaccion();
		this.itemsgroup.put(item.getGroup(), item);
	}

	public int getGeneralsequence() {
		return generalsequence;
	}

	public void setGeneralsequence(int generalsequence) {
		this.generalsequence = generalsequence;
	}
}
