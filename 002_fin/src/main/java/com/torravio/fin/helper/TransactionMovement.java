/*
 * Collects a transaction's items by group and tracks the highest movement sequence used, overall
 * and per message number, plus whether a template already posted successfully.
 */
package com.torravio.fin.helper;

import com.torravio.fin.common.Item;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;

public class TransactionMovement {

	/**
	 * MultiValueMap keeps every item put under a group key in that key's collection instead of
	 * replacing the earlier one.
	 */
	private MultiMap itemsgroup =  MultiValueMap.decorate(new HashMap());
	
	private int generalsequence = 0;

	/** Ultima secuencia de movimiento usada por cada numero de mensaje. */
	private final Map<String, Integer> messagesequences = new HashMap<String, Integer>();

	/** Si una plantilla ya contabilizo con exito en este mensaje. */
	private boolean successTemplate;
	
	public MultiMap getItemsgroup() throws Exception {
		return this.itemsgroup;
	}
		
	public void addItem(Item item) throws Exception {
		
		// Raises the overall sequence to the item's stransaccion when larger, e.g. 7 over 5; a
		// smaller value leaves it unchanged.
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

	public int getGeneralsequence(String pMessageId) {
		Integer sequence = this.messagesequences.get(pMessageId);
		// A message number never recorded reads as 0.
		return sequence == null ? 0 : sequence;
	}

	public void setGeneralsequence(String pMessageId, int pSequence) {
		this.messagesequences.put(pMessageId, pSequence);
		// The overall sequence only rises here: with 5 stored, recording 3 for a message keeps 5.
		this.setGeneralsequence(Math.max(this.generalsequence, pSequence));
	}

	public boolean isSuccessTemplate() {
		return successTemplate;
	}

	public void setSuccessTemplate(boolean pSuccessTemplate) {
		this.successTemplate = pSuccessTemplate;
	}
}
