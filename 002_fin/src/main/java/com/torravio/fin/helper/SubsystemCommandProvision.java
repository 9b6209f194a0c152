package com.torravio.fin.helper;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;

import java.util.Date;
import java.util.List;

/**
 * Calculo de la provision de un saldo de un subsistema: devuelve los rubros a provisionar, o null
 * si no hay nada que provisionar.
 */
public interface SubsystemCommandProvision {

	/**
	 * @param pTransaction transaccion de provision, con sus definiciones de rubros y valores
	 * @param pAccount cuenta del saldo
	 * @param pBalance saldo a provisionar
	 * @param pValuedate fecha valor de la solicitud
	 * @param pProvisionNormal provision normal (true) o no
	 */
	public List<ProvisionItem> calculate(Transaction pTransaction, Taccount pAccount, Tbalance pBalance, Date pValuedate,
			boolean pProvisionNormal) throws Exception;
}
