package com.torravio.balance;

import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.fin.Tbalance;

/**
 * Saldo que actualiza un movimiento de provision (GeneralProvision): ademas de los valores del
 * movimiento, acumula el ajuste de interes en moneda de la cuenta y oficial y guarda la tasa
 * diaria con que se calculo la provision. Se versiona y se graba como cualquier saldo.
 */
public class ProvisionBalance extends Balance {

	/**
	 * A provision movement builds its balance through the same Balance path as any other movement,
	 * so versioning and saving need no extra code here.
	 */
	public ProvisionBalance(Movement pMovement) {
		super(pMovement);
	}

	@Override
	protected void updateValues(Tbalance pTbalance) throws Exception {
		// The base values go first; the interest adjustments are then applied on top of the same
		// row.
		super.updateValues(pTbalance);
		pTbalance.setAjusteinteres(apply(pTbalance.getAjusteinteres(), this.movement.getAdjustinterest()));
		pTbalance.setAjusteinteresoficial(apply(pTbalance.getAjusteinteresoficial(),
				this.movement.getOfficialadjustinterest()));
		ItemRequest itemRequest = this.movement.getItemRequest();
		// The daily rate changes only when the request brings one; otherwise tasadia keeps its
		// previous value.
		if (itemRequest != null && itemRequest.getDailyRate() != null) {
			pTbalance.setTasadia(itemRequest.getDailyRate());
		}
	}
}
