package com.torravio.dto.financial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Respuesta de una transaccion financiera: numero de mensaje, ultima secuencia de movimiento y
 * los rubros con el valor contabilizado.
 */
public class FinancialResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messgeid;

	private Integer sequencemovement;

	private List<ItemRequest> items = new ArrayList<ItemRequest>();

	public FinancialResponse() {
	}

	public void setMessgeid(String pMessgeid) {
		this.messgeid = pMessgeid;
	}

	public Integer getSequencemovement() {
		return sequencemovement;
	}

	public void setSequencemovement(int pSequencemovement) {
		this.sequencemovement = pSequencemovement;
	}

	public void addItem(ItemRequest pItem) {
		this.items.add(pItem);
	}
}
