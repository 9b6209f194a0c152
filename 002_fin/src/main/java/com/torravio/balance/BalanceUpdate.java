package com.torravio.balance;

import com.torravio.hb.persistence.fin.Tbalance;

/**
 * Un saldo (fila de TSALDOS) actualizado en la transaccion, con el ultimo movimiento que lo
 * cambio y lo que pide ese movimiento para la categoria: expirarla o eliminarla.
 */
public class BalanceUpdate {

	private final Tbalance tbalance;

	private Movement movement;

	/** La categoria queda en cero y el rubro no pide conservarla. */
	private boolean deleteCategory;

	/** El rubro pide expirar la categoria. */
	private boolean expireCategory;

	/**
	 * Both flags start false. Balance.update sets them only for the balance in force and leaves
	 * them false on a closed copy.
	 */
	public BalanceUpdate(Tbalance pTbalance, Movement pMovement) {
		this.tbalance = pTbalance;
		this.movement = pMovement;
	}

	public Tbalance getTbalance() {
		return tbalance;
	}

	public Movement getMovement() {
		return movement;
	}

	public boolean isDeleteCategory() {
		return deleteCategory;
	}

	public void setDeleteCategory(boolean pDeleteCategory) {
		this.deleteCategory = pDeleteCategory;
	}

	public boolean isExpireCategory() {
		return expireCategory;
	}

	public void setExpireCategory(boolean pExpireCategory) {
		this.expireCategory = pExpireCategory;
	}
}
